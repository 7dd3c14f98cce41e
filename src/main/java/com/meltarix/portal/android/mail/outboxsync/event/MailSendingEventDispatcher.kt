package com.meltarix.portal.android.mail.outboxsync.event

import com.meltarix.portal.android.mail.mailutils.EventDispatcher
import com.meltarix.portal.android.mail.outboxsync.di.OutboxSyncScope
import com.meltarix.portal.android.mail.outboxsync.tracking.MAIL_SEND_DISPATCHER_EXCEPTION
import com.meltarix.portal.android.mail.tracking.Tracker
import javax.inject.Inject

/**
 * Separate instance of [EventDispatcher] to send [MailSendingEvent] events.
 * Needed to filter [MailSendingEvent] by account id
 */
@OutboxSyncScope
class MailSendingEventDispatcher @Inject constructor(
    private val tracker: Tracker
) : EventDispatcher<MailSendingEvent>() {

    /**
     * Until setAccountId is called, the filter passes only account-independent events and events
     * whose account id equals this value.
     */
    private var currentAccountId: Long = -333L

    fun setAccountId(accountId: Long) {
        this.currentAccountId = accountId
    }

    fun dispatch(mailSendingEvent: MailSendingEvent) {
        try {
            dispatchEvent(mailSendingEvent)
        } catch (e: Exception) {
            // A failing listener must not break sending. The exception is reported to the tracker
            // under the current account id and not rethrown.
            tracker.callTracker(currentAccountId, MAIL_SEND_DISPATCHER_EXCEPTION)
        }
    }

    // An account id of -100 lets events of every account through
    override fun onFilter(event: MailSendingEvent): Boolean {
        return event.isAccountIndependent ||
            event.accountId == currentAccountId ||
            currentAccountId == -100L
    }
}
