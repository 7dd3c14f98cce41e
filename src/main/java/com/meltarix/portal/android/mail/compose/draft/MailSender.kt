/*
 * Sends mail through the outbox on Dispatchers.IO. Normal mail is first saved as a draft through
 * the undo-send path. Its attachments are refreshed from the repository, and it is stored in
 * OutboxRepo with UNDO_DURATION. A started event carrying both ids is dispatched, and the outbox
 * worker is enqueued behind a wait block. PGP mail skips the draft, attachments, event and wait.
 */
package com.meltarix.portal.android.mail.compose.draft

import com.meltarix.portal.android.mail.compose.data.ComposeMailRepresentation
import com.meltarix.portal.android.mail.compose.data.QuotedMail
import com.meltarix.portal.android.mail.compose.data.attachment.ComposeAttachmentRepresentation
import com.meltarix.portal.android.mail.outboxsync.OutboxRepo
import com.meltarix.portal.android.mail.outboxsync.OutboxSyncModule
import com.meltarix.portal.android.mail.outboxsync.OutboxSyncWorker
import com.meltarix.portal.android.mail.outboxsync.R
import com.meltarix.portal.android.mail.outboxsync.event.MailSendingStartedEvent
import com.meltarix.portal.android.mail.outboxsync.representation.OutboxAttachmentRepresentation
import com.meltarix.portal.android.mail.outboxsync.representation.OutboxMailRepresentation

import java.net.URI

import kotlin.time.DurationUnit
import kotlin.time.toDuration

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class MailSender(
    internal val draftHandler: DraftHandler,
    private val restMailEntityCreator: RestMailEntityCreator,
    private val outboxRepo: OutboxRepo,
    private val outboxRepresentationConverter: OutboxRepresentationConverter,
    private val outboxSyncWorkerEnqueuer: OutboxSyncWorker.Enqueuer
) {

    suspend fun sendMail(composeMailRepresentation: ComposeMailRepresentation, attachments: List<ComposeAttachmentRepresentation>, quotedMail: QuotedMail? = null) {
        withContext(Dispatchers.IO) {
            // The draft id from this call is used by both the started event and the wait loop
            // below.
            val draftId = draftHandler.saveDraftForUndoSend(composeMailRepresentation, attachments, quotedMail)
            val updatedAttachments = draftHandler.getUpdatedAttachments(composeMailRepresentation, attachments)

            val outboxRepresentation = restMailEntityCreator.createOutboxRepresentation(composeMailRepresentation, quotedMail)
            // Outbox attachments are built from the list returned by getUpdatedAttachments, not
            // from the caller's list.
            val attachmentRepresentations: List<OutboxAttachmentRepresentation> =
                updatedAttachments.map { outboxRepresentationConverter.convertToAttachmentRepresentation(it) }

            val outboxMailId = outboxRepo.saveMail(outboxRepresentation, attachmentRepresentations, UNDO_DURATION)
            dispatchSendStartedEvent(outboxRepresentation, outboxMailId, draftId)

            // wait for the undo period and any pending draft sync before the outbox sync runs
            outboxSyncWorkerEnqueuer.enqueue(outboxRepresentation.accountId) {
                // The wait has no upper bound: it continues as long as the draft reads as PENDING,
                // and it ends at once if the draft no longer exists. For example, a draft still
                // PENDING 0.6 s after the 3 s delay is checked at 3.25, 3.5 and 3.75 s, so the
                // block finishes at about 3.75 s.
                delay(UNDO_DURATION)
                while (draftHandler.isDraftSyncPending(draftId)) {
                    delay(DRAFT_SYNC_FINISHED_CHECK_DELAY)
                }
            }
        }
    }

    /**
     * The PGP path passes the URI to the creator, uses saveMail without an undo duration and with
     * no attachments, and enqueues the worker with no wait block.
     */
    suspend fun sendPgpMail(uri: URI, composeMailRepresentation: ComposeMailRepresentation, quotedMail: QuotedMail? = null) {
        withContext(Dispatchers.IO) {
            val outboxRepresentation = restMailEntityCreator.createPgpOutboxRepresentation(composeMailRepresentation, uri, quotedMail)

            outboxRepo.saveMail(outboxRepresentation, emptyList())
            outboxSyncWorkerEnqueuer.enqueue(outboxRepresentation.accountId)
        }
    }

    private fun dispatchSendStartedEvent(outboxRepresentation: OutboxMailRepresentation, outboxMailId: Long, draftId: Long) {
        val event = MailSendingStartedEvent(
            accountId = outboxRepresentation.accountId,
            message = R.string.message_being_sent_status_text,
            isAccountIndependent = false,
            outboxMailId = outboxMailId,
            draftMailId = draftId,
            undoDuration = UNDO_DURATION
        )
        // The dispatcher is taken from the static OutboxSyncModule component rather than from a
        // constructor parameter.
        OutboxSyncModule.outboxSyncComponent.mailSendingEventDispatcher.dispatch(event)
    }

    companion object {
        /**
         * The undo window is 3 seconds, and the draft sync state is polled every 250 ms, which is
         * four checks per second.
         */
        internal val UNDO_DURATION = 3.toDuration(DurationUnit.SECONDS)
        internal val DRAFT_SYNC_FINISHED_CHECK_DELAY = 250.toDuration(DurationUnit.MILLISECONDS)
    }
}
