/*
 * Event reporting whether a mail send succeeded, carrying an account id and an integer message.
 */
package com.meltarix.portal.android.mail.outboxsync.event

data class MailSentEvent(
    override val accountId: Long,
    override val message: Int,
    override val isAccountIndependent: Boolean,
    val isSuccess: Boolean
) : MailSendingEvent(accountId, message, isAccountIndependent)
