/*
 * Loads a stored draft for the compose screen. It first asks DraftRepo to download the draft body,
 * then reads the draft with its attachments and lets IdentityFilter choose the sender identity
 * from the supplied list. The result is converted into a container that also carries the draft's
 * local quote URI and sync state.
 */
package com.meltarix.portal.android.mail.compose.draft

import com.meltarix.portal.android.mail.compose.data.ComposeIdentity
import com.meltarix.portal.android.mail.compose.helper.IdentityFilter
import com.meltarix.portal.android.mail.draftsync.DraftRepo

import javax.inject.Inject

class DraftLoader @Inject constructor(
    private val draftRepo: DraftRepo,
    private val draftRepresentationConverter: DraftRepresentationConverter,
    private val identityFilter: IdentityFilter
) {

    fun loadDraft(accountId: Long, draftId: Long, identities: List<ComposeIdentity>): DraftRepresentationContainer? {
        // The download is requested before the read. When getDraft finds nothing, the method
        // returns null, but the download call has already been made.
        draftRepo.downloadDraftBody(accountId, draftId)
        val (draftRepresentation, attachmentRepresentations) = draftRepo.getDraft(draftId) ?: return null
        val correctIdentity = identityFilter.getCorrectIdentityForDraft(draftRepresentation, identities)

        val composeDraftRepresentation = draftRepresentationConverter.convertFromDraftRepresentation(draftRepresentation, correctIdentity)
        val composeAttachmentRepresentations =
            attachmentRepresentations.map { draftRepresentationConverter.convertFromAttachmentRepresentation(it) }

        return DraftRepresentationContainer(composeDraftRepresentation, composeAttachmentRepresentations, draftRepresentation.localQuoteUri, draftRepresentation.draftSyncState)
    }
}
