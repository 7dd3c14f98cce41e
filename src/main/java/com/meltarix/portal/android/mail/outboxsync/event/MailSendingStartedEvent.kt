/*
 * Event for an outbox mail that starts sending, carrying its outbox and draft ids and an optional
 * undo duration.
 */
package com.meltarix.portal.android.mail.outboxsync.event

import kotlin.time.Duration

data class MailSendingStartedEvent(
    override val accountId: Long,
    override val message: Int,
    override val isAccountIndependent: Boolean,
    val outboxMailId: Long,
    val draftMailId: Long,
    val undoDuration: Duration?
) : MailSendingEvent(accountId, message, isAccountIndependent)
