package com.meltarix.portal.android.mail.outboxsync.event

/**
 * Base of the events about sending a mail; [message] is a string resource id.
 */
open class MailSendingEvent(
    open val accountId: Long,
    open val message: Int,
    open val isAccountIndependent: Boolean
)
