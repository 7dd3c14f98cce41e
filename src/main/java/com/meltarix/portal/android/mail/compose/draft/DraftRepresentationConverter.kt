/*
 * Converts between compose's mail and attachment types and the draft table types. Converting to a
 * draft sets the date to now and always stores state LOCAL. Converting back marks the result as an
 * existing draft, so a later save updates the same row. Attachments are copied field for field
 * both ways.
 */
package com.meltarix.portal.android.mail.compose.draft

import com.meltarix.portal.android.mail.compose.data.ComposeIdentity
import com.meltarix.portal.android.mail.compose.data.ComposeMailData
import com.meltarix.portal.android.mail.compose.data.ComposeMailRepresentation
import com.meltarix.portal.android.mail.compose.data.QuotedMail
import com.meltarix.portal.android.mail.compose.data.attachment.ComposeAttachmentRepresentation
import com.meltarix.portal.android.mail.draftsync.enums.DraftSyncState
import com.meltarix.portal.android.mail.draftsync.representation.DraftAttachmentRepresentation
import com.meltarix.portal.android.mail.draftsync.representation.DraftRepresentation
import javax.inject.Inject

class DraftRepresentationConverter @Inject constructor() {

    /** A new draft gets id 0, so DraftRepo inserts it; it is stored as LOCAL and visible. */
    fun convertToDraftRepresentation(composeMailRepresentation: ComposeMailRepresentation, quotedMail: QuotedMail? = null): DraftRepresentation =
        with(composeMailRepresentation.composeMailData) {
            // A quotedMail with isForward true fills only forwardedQuotedMailId, and one with
            // isForward false fills only repliedQuotedMailId; with a null quotedMail both ids and
            // localQuoteUri are null.
            DraftRepresentation(
                draftId = if (isNewDraft) 0 else draftMailId,
                accountId = accountId,
                from = fromIdentity.address,
                to = to,
                cc = cc,
                bcc = bcc,
                subject = subject,
                body = body,
                isHtml = isHtml,
                date = System.currentTimeMillis(),
                forwardedQuotedMailId = quotedMail?.takeIf { it.isForward }?.mailId,
                repliedQuotedMailId = quotedMail?.takeUnless { it.isForward }?.mailId,
                localQuoteUri = quotedMail?.localQuoteUri,
                draftSyncState = DraftSyncState.LOCAL
            )
        }

    /**
     * isNewDraft is false and draftId is carried over, so saving the result again reaches the
     * update branch of DraftDao.persistDraft; a body not downloaded yet (null) becomes empty text.
     */
    fun convertFromDraftRepresentation(draft: DraftRepresentation, identity: ComposeIdentity) = with(draft) {
        ComposeMailRepresentation(ComposeMailData(accountId, draftId, false, identity, to, cc, bcc, subject, body.orEmpty(), isHtml))
    }

    /**
     * id and draftId stay at their default 0; DraftDao.persistDraft sets both when it stores the
     * row.
     */
    fun convertToAttachmentRepresentation(a: ComposeAttachmentRepresentation) = DraftAttachmentRepresentation(
        name = a.name, uri = a.uri, size = a.size, contentType = a.contentType, attachmentSource = a.attachmentSource
    )

    /**
     * The row's id and draftId are dropped, since compose attachments carry neither.
     */
    fun convertFromAttachmentRepresentation(a: DraftAttachmentRepresentation) =
        ComposeAttachmentRepresentation(a.name, a.uri, a.size, a.contentType, a.attachmentSource)
}
