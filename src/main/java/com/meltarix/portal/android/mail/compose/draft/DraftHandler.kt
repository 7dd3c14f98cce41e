/*
 * Converts compose-screen mail and attachment data into draft representations stored through
 * DraftRepo, and converts stored drafts and attachments back for the compose screen. Both save
 * methods share one private path that converts the mail, maps each attachment, persists them
 * together and returns the new draft id. The undo-send variant also passes that id to
 * setDraftItemHidden for the mail's account. Deletion touches the repository only for drafts not
 * flagged as new, and removes attachment files only when asked to.
 */
package com.meltarix.portal.android.mail.compose.draft

import android.database.sqlite.SQLiteException

import com.meltarix.portal.android.database.entities.MailEntity
import com.meltarix.portal.android.mail.compose.attachment.AttachmentHandler
import com.meltarix.portal.android.mail.compose.data.ComposeIdentity
import com.meltarix.portal.android.mail.compose.data.ComposeMailRepresentation
import com.meltarix.portal.android.mail.compose.data.QuotedMail
import com.meltarix.portal.android.mail.compose.data.attachment.AttachmentSource
import com.meltarix.portal.android.mail.compose.data.attachment.ComposeAttachmentRepresentation
import com.meltarix.portal.android.mail.draftsync.DraftRepo
import com.meltarix.portal.android.mail.draftsync.enums.DraftSyncState

import dagger.Reusable

import javax.inject.Inject

/**
 * Dagger's Reusable scope lets the component cache and share an instance, but it does not promise
 * that only one instance exists.
 */
@Reusable
class DraftHandler @Inject constructor(
    private val attachmentHandler: AttachmentHandler,
    private val draftEntityConverter: DraftEntityConverter,
    private val draftRepo: DraftRepo,
    private val draftRepresentationConverter: DraftRepresentationConverter
) {

    fun saveDraft(composeMailRepresentation: ComposeMailRepresentation, attachments: List<ComposeAttachmentRepresentation>, quotedMail: QuotedMail?): Long {
        return persistDraftInDraftRepo(composeMailRepresentation, attachments, quotedMail)
    }

    fun saveDraftForUndoSend(
        composeMailRepresentation: ComposeMailRepresentation,
        attachments: List<ComposeAttachmentRepresentation>,
        quotedMail: QuotedMail?
    ): Long {
        // The draft must be persisted first, because setDraftItemHidden needs the id that
        // persistence returns.
        val draftId = persistDraftInDraftRepo(composeMailRepresentation, attachments, quotedMail)
        draftRepo.setDraftItemHidden(listOf(draftId), composeMailRepresentation.composeMailData.accountId)
        return draftId
    }

    /**
     * Returns false when no draft has this id, when its representation is null, or when its sync
     * state is anything other than PENDING.
     */
    fun isDraftSyncPending(draftId: Long): Boolean {
        val draft = draftRepo.getDraft(draftId)
        val draftSyncState = draft?.draftRepresentation?.draftSyncState
        return draftSyncState == DraftSyncState.PENDING
    }

    /**
     * Conversion runs outside the try, so an error while converting passes through unchanged.
     */
    private fun persistDraftInDraftRepo(composeMailRepresentation: ComposeMailRepresentation, attachments: List<ComposeAttachmentRepresentation>, quotedMail: QuotedMail?): Long {
        val draftRepresentation = draftRepresentationConverter.convertToDraftRepresentation(composeMailRepresentation, quotedMail)
        val attachmentRepresentations = attachments.map { draftRepresentationConverter.convertToAttachmentRepresentation(it) }

        return try {
            draftRepo.persistDraft(draftRepresentation, attachmentRepresentations).draftId
        } catch (exception: SQLiteException) {
            // Only SQLiteException from persistDraft is turned into DraftPersistenceException;
            // other exception types propagate as they are.
            throw DraftPersistenceException("Something went wrong with inserting / updating the draft in the local database")
        }
    }

    fun convertMailEntity(mailEntity: MailEntity, fromIdentity: ComposeIdentity): ComposeMailRepresentation {
        return draftEntityConverter.convertToComposeMailRepresentation(mailEntity, fromIdentity)
    }

    fun deleteDraft(composeMailRepresentation: ComposeMailRepresentation, attachments: List<ComposeAttachmentRepresentation>?, deleteAttachmentFiles: Boolean) {
        val composeMailData = composeMailRepresentation.composeMailData

        // For a draft flagged isNewDraft, no repository call is made. Otherwise the id is marked
        // with setDraftItemHidden before deleteHiddenDrafts runs for the same account.
        if (!composeMailData.isNewDraft) {
            draftRepo.setDraftItemHidden(listOf(composeMailData.draftMailId), composeMailData.accountId)
            draftRepo.deleteHiddenDrafts(composeMailData.accountId)
        }

        // File removal does not depend on the isNewDraft check. It is skipped when the flag is
        // false or the list is null, and it only applies to attachments whose source is
        // LOCAL_FILESYSTEM.
        if (deleteAttachmentFiles && attachments != null) {
            attachments.forEach { attachmentRepresentation ->
                if (attachmentRepresentation.attachmentSource == AttachmentSource.LOCAL_FILESYSTEM) {
                    attachmentHandler.removeLocalAttachment(attachmentRepresentation)
                }
            }
        }
    }

    fun getUpdatedAttachments(composeMailRepresentation: ComposeMailRepresentation, attachments: List<ComposeAttachmentRepresentation>?): List<ComposeAttachmentRepresentation> {
        // A null list becomes an empty list. The draft is converted without a quoted mail, and the
        // attachments the repository returns are mapped back to compose representations.
        val attachmentRepresentations = attachments?.map { draftRepresentationConverter.convertToAttachmentRepresentation(it) } ?: listOf()
        return draftRepo.getUpdatedDraftAttachments(
            draftRepresentationConverter.convertToDraftRepresentation(composeMailRepresentation),
            attachmentRepresentations
        ).map { draftRepresentationConverter.convertFromAttachmentRepresentation(it) }
    }
}
