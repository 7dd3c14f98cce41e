package com.meltarix.portal.android.mail.outboxsync.representation

import com.meltarix.portal.android.mail.outboxsync.enums.OutboxMailPriority
import com.meltarix.portal.android.mail.outboxsync.enums.OutboxSyncState
import java.util.Date

/**
 * [bodyUri] is the file: URI of the body file; [from] is the sender's address and [sender] its
 * display name or address.
 */
data class OutboxMailRepresentation(
    val id: Long = 0,
    val accountId: Long,
    val date: Date,
    val outboxSyncState: OutboxSyncState,
    val bodyUri: String,
    val subject: String,
    val sender: String,
    val from: String,
    val previewText: String,
    val to: String,
    val cc: String,
    val bcc: String,
    val priority: OutboxMailPriority,
    val dispositionNotificationRequested: Boolean = false,
    val hasAttachments: Boolean,
    val forwardedQuotedMailId: String?,
    val repliedQuotedMailId: String?,
    val isHtmlContent: Boolean,
    val pgpContentType: String
)
