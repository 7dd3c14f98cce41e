/*
 * Describes one mail queued in the outbox as a Room table row, holding its account, addressing,
 * priority, body location, sync state and send timing.
 */
package com.meltarix.portal.android.mail.outboxsync.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.meltarix.portal.android.mail.outboxsync.enums.OutboxMailPriority
import com.meltarix.portal.android.mail.outboxsync.enums.OutboxSyncState
import java.util.Date

/**
 * Room stores each property as a column of table outbox, and an id left at 0 gets a generated key
 * on insert; several columns are renamed, such as repliedQuotedMailId stored as
 * replayedQuotedMailId, so queries must use those column names.
 */
@Entity(tableName = "outbox")
data class OutboxMail(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    @ColumnInfo(name = "account_id") val accountId: Long,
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
    @ColumnInfo(name = "outbox_sync_state") val outboxSyncState: OutboxSyncState,
    @ColumnInfo(name = "create_date") val creationDate: Date,
    @ColumnInfo(name = "enhanced_status") val enhancedStatusMessage: String? = null,
    val forwardedQuotedMailId: String? = null,
    @ColumnInfo(name = "replayedQuotedMailId") val repliedQuotedMailId: String? = null,
    val pgpType: String = "",
    val isHtml: Boolean = false,
    @ColumnInfo(name = "send_after") val sendAfter: Long = 0
)
