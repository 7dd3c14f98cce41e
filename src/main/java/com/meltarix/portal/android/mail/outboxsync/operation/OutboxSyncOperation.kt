/*
 * Sends the due outbox mails of one account and records each outcome. syncOutbox fetches the mails
 * from OutboxDao and hands each to sendMail, which marks it SENDING, submits it through the
 * network executor and, on success, deletes the row and the local attachment folder. Permanent or
 * unknown failures copy the mail to drafts unless it has pgp data, then delete it. Non-permanent
 * failures mark it ERROR and are rethrown, so syncOutbox can rethrow one after every mail is
 * tried. Each attempt ends with a MailSentEvent on the dispatcher.
 */
package com.meltarix.portal.android.mail.outboxsync.operation

import android.net.Uri
import androidx.core.net.toFile
import com.meltarix.portal.android.mail.outboxsync.OutboxSyncModuleAdapter
import com.meltarix.portal.android.mail.outboxsync.R
import com.meltarix.portal.android.mail.outboxsync.conversion.RepresentationConverter
import com.meltarix.portal.android.mail.outboxsync.dao.OutboxAttachmentDao
import com.meltarix.portal.android.mail.outboxsync.dao.OutboxDao
import com.meltarix.portal.android.mail.outboxsync.entities.OutboxAttachment
import com.meltarix.portal.android.mail.outboxsync.entities.OutboxMail
import com.meltarix.portal.android.mail.outboxsync.enums.OutboxSyncState
import com.meltarix.portal.android.mail.outboxsync.event.MailSendingEventDispatcher
import com.meltarix.portal.android.mail.outboxsync.event.MailSentEvent
import com.meltarix.portal.android.mail.outboxsync.notification.MailErrorsNotificationHelper
import com.meltarix.portal.android.mail.outboxsync.operation.exception.MailSentException
import com.meltarix.portal.android.mail.outboxsync.operation.exception.NonPermanentException
import com.meltarix.portal.android.mail.outboxsync.operation.exception.NonPermanentFailureException
import com.meltarix.portal.android.mail.outboxsync.operation.exception.NonPermanentServerSideEventException
import com.meltarix.portal.android.mail.outboxsync.operation.exception.PermanentException
import com.meltarix.portal.android.mail.outboxsync.operation.exception.PermanentFailureException
import com.meltarix.portal.android.mail.outboxsync.operation.network.OutboxNetworkExecutor
import dagger.Reusable
import javax.inject.Inject
import timber.log.Timber

@Reusable
class OutboxSyncOperation @Inject constructor(
    private val outboxDao: OutboxDao,
    private val attachmentDao: OutboxAttachmentDao,
    private val networkExecutor: OutboxNetworkExecutor,
    private val outboxSyncModuleAdapter: OutboxSyncModuleAdapter,
    private val representationConverter: RepresentationConverter,
    private val mailSendingEventDispatcher: MailSendingEventDispatcher,
    private val errorsNotificationHelper: MailErrorsNotificationHelper
) {

    @Throws(NonPermanentException::class)
    fun syncOutbox(accountId: Long) {
        val mails = outboxDao.getMailsToBeSent(accountId, System.currentTimeMillis())

        // Only the last non-permanent exception is kept, because each failing mail overwrites it;
        // permanent failures never reach here since sendMail handles them itself.
        var nonPermanentException: NonPermanentException? = null

        // A failing mail does not stop the loop, so the remaining mails are still tried.
        mails.forEach { outboxMail ->
            try {
                sendMail(outboxMail)
            } catch (e: NonPermanentException) {
                nonPermanentException = e
            }
        }
        // Hidden drafts are cleaned up whenever at least one mail was attempted, and before any
        // stored exception is rethrown.
        if (mails.isNotEmpty()) {
            outboxSyncModuleAdapter.deleteHiddenDrafts(accountId)
        }

        if (nonPermanentException != null) {
            // The !! is needed because a var captured in the lambda can't be smart-cast;
            // rethrowing tells the caller that at least one mail failed non-permanently.
            throw nonPermanentException!!
        }
    }

    @Suppress("TooGenericExceptionCaught")
    @Throws(NonPermanentException::class)
    private fun sendMail(outboxMail: OutboxMail) {
        Timber.v("sendMail %s", outboxMail)
        // Old error notifications for this mail are cleared before the new attempt, so only the
        // result of this attempt is shown.
        errorsNotificationHelper.removeMailSendErrorNotifications(outboxMail)
        val attachments = attachmentDao.getAttachmentsForMail(outboxMail.id)
        outboxDao.updateSyncState(outboxMail.id, OutboxSyncState.SENDING, "")
        // Becomes false only after every success step finishes, so the finally block reports
        // failure for any thrown path, including the rethrown non-permanent one.
        var sendFailureEvent = true

        try {
            networkExecutor.submitMail(outboxMail, attachments)
            // The row is deleted only after submitMail returns; if submission throws, the mail
            // stays for the catch branches to handle.
            outboxDao.deleteMailByIdBlocking(outboxMail.id)
            if (attachments.isNotEmpty()) {
                deleteLocalAttachments(attachments)
            }
            sendFailureEvent = false
        } catch (e: PermanentException) {
            handleNonRecoverableExceptions(e, outboxMail)
        } catch (e: NonPermanentException) {
            // Only these two subtypes set ERROR: a server-side one stores its response status, the
            // other an empty string.
            when (e) {
                is NonPermanentServerSideEventException -> {
                    outboxDao.updateSyncState(outboxMail.id, OutboxSyncState.ERROR, e.responseStatus.status)
                }
                is NonPermanentFailureException -> {
                    outboxDao.updateSyncState(outboxMail.id, OutboxSyncState.ERROR, "")
                }
            }
            errorsNotificationHelper.showErrorNotification(outboxMail, e.getErrorType(), 1)
            // Rethrown so syncOutbox can collect it, while the mail stays in the outbox.
            throw e
        } catch (e: Exception) {
            // Unknown error is treated as Permanent error
            handleNonRecoverableExceptions(PermanentFailureException("UNKNOWN", e), outboxMail)
        } finally {
            // Runs on success and on every failure, so each attempt sends exactly one
            // MailSentEvent.
            val messageStringRes = if (sendFailureEvent) {
                R.string.message_sent_failed_status_text
            } else {
                R.string.message_been_sent_status_text
            }
            // The event is flagged account independent, so the dispatcher's filter passes it
            // whatever account id is set.
            mailSendingEventDispatcher.dispatch(MailSentEvent(outboxMail.accountId, messageStringRes, true, !sendFailureEvent))
        }
    }

    /**
     * Deletes the whole parent directory of the first attachment with a file URI, so other
     * attachment files are removed only if they sit in that directory.
     */
    private fun deleteLocalAttachments(attachments: List<OutboxAttachment>) {
        try {
            val localUri = attachments
                .asSequence()
                .filter { it.attachmentUri != null }
                .map { Uri.parse(it.attachmentUri!!) }
                .first { it.scheme == "file" }

            localUri.toFile().parentFile?.deleteRecursively()
        } catch (e: Exception) {
            Timber.w(e, "Error while deleting old attachment files")
        }
    }

    private fun handleNonRecoverableExceptions(exception: MailSentException, outboxMail: OutboxMail) {
        Timber.v(exception, "Can not handle this exception therefore lets send it to DraftDB")
        // check if outboxMail contains pgp data. If yes no draft entry
        if (outboxMail.pgpType.isEmpty()) {
            val outboxAttachments = attachmentDao.getAttachmentsForMail(outboxMail.id)
            val attachmentRepresentations = representationConverter.convertOutboxAttachmentsToAttachmentRepresentations(outboxAttachments)
            val mailRepresentation =
                representationConverter.convertOutboxMailToOutboxMailRepresentation(outboxMail, attachmentRepresentations.isNotEmpty())
            outboxSyncModuleAdapter.saveAsDraft(mailRepresentation, attachmentRepresentations)
        }
        // The mail is deleted even when no draft copy was made, so a pgp mail that fails
        // permanently leaves the outbox.
        outboxDao.deleteMailByIdBlocking(outboxMail.id)
        errorsNotificationHelper.showErrorNotification(outboxMail, exception.getErrorType(), 1)
    }
}
