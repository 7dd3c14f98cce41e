package com.meltarix.portal.android.mail.outboxsync.entities

import com.meltarix.portal.android.mail.outboxsync.enums.OutboxMailPriority
import com.meltarix.portal.android.mail.outboxsync.enums.OutboxSyncState
import java.util.Date

/**
 * Equality and copy() cover every field, including id. copy() is shallow, so copies share one
 * mutable creationDate Date, and changing it shows in both.
 */
data class OutboxMail(
    val id: Long = 0,
    val accountId: Long,
    val subject: String?,
    val sender: String,
    val from: String,
    val previewText: String? = null,
    val to: String?,
    val cc: String? = null,
    val bcc: String? = null,
    val priority: OutboxMailPriority,
    val dispositionNotificationRequested: Boolean = false,
    val bodyUri: String, //Uri
    val outboxSyncState: OutboxSyncState,
    val creationDate: Date,
    val enhancedStatusMessage: String? = null,
    val forwardedQuotedMailId: String? = null,
    val replayedQuotedMailId: String? = null,
    val pgpType: String = "",
    val isHtml: Boolean = false,
    val sendAfter: Long = 0
)
