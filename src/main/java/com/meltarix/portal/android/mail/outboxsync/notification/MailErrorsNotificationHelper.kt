/*
 * Posts and cancels error notifications for outbox mails. showErrorNotification picks the text by
 * MailSendErrorType and fills in the mail's subject. removeMailSendErrorNotifications cancels with
 * the same tag and id, so each mail has at most one error notification, and showing it again
 * replaces the earlier one.
 */
package com.meltarix.portal.android.mail.outboxsync.notification

import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.meltarix.portal.android.mail.outboxsync.OutboxSyncWorker
import com.meltarix.portal.android.mail.outboxsync.R
import com.meltarix.portal.android.mail.outboxsync.entities.OutboxMail
import com.meltarix.portal.android.mail.outboxsync.operation.exception.MailSendErrorType
import dagger.Reusable
import javax.inject.Inject

/**
 * One error notification per outbox mail, keyed by the mail id under the outbox notification tag.
 */
@Reusable
class MailErrorsNotificationHelper @Inject constructor(private val context: Context) {

    /**
     * Built once from the injected context and shared by both methods.
     */
    private val notificationManager = NotificationManagerCompat.from(context)

    fun showErrorNotification(outboxMail: OutboxMail, errorType: MailSendErrorType, count: Int) {
        // The when is exhaustive over MailSendErrorType, so adding a constant requires a branch
        // here.
        val text = when (errorType) {
            MailSendErrorType.PERMANENT -> R.string.mail_send_error_permanent_text
            MailSendErrorType.NON_PERMANENT -> R.string.mail_send_error_non_permanent_text
            MailSendErrorType.SERVER_SIDE -> R.string.mail_send_error_server_side_text
        }
        // On Android 8 and later the notification only appears if the channel with this id has
        // been created.
        val notification = NotificationCompat.Builder(context, OutboxSyncWorker.MISC_NOTIFICATION_CHANNEL_ID)
            .setSmallIcon(R.drawable.notification_icon_outbox_sync)
            .setContentTitle(context.getString(R.string.mail_send_error_notification_title))
            .setContentText(context.getString(text, outboxMail.subject.orEmpty()))
            .setNumber(count)
            .setAutoCancel(true)
            .build()
        // This tag and id pair must match the one in removeMailSendErrorNotifications, or that
        // cancel misses the notification.
        notificationManager.notify(OutboxSyncWorker.NOTIFICATION_TAG, outboxMail.id.toInt(), notification)
    }

    fun removeMailSendErrorNotifications(outboxMail: OutboxMail) {
        notificationManager.cancel(OutboxSyncWorker.NOTIFICATION_TAG, outboxMail.id.toInt())
    }
}
