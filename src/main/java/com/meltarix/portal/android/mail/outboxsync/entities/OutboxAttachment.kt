/*
 * Room row of outbox_attachment, one per attachment of an outbox mail, holding a reference to its
 * data rather than the data itself.
 */
package com.meltarix.portal.android.mail.outboxsync.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.PrimaryKey
import com.meltarix.portal.android.mail.outboxsync.enums.OutboxAttachmentSourceType

/**
 * Every mail_id must name an existing outbox mail row, and deleting that mail deletes its
 * attachment rows through the cascade.
 */
@Entity(
    tableName = "outbox_attachment",
    foreignKeys = [ForeignKey(entity = OutboxMail::class, parentColumns = ["id"], childColumns = ["mail_id"], onDelete = ForeignKey.CASCADE)]
)
/**
 * An id of 0 lets Room assign the next id on insert, and the index on mail_id serves the per-mail
 * attachment query.
 */
data class OutboxAttachment(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    @ColumnInfo(name = "mail_id", index = true) val mailId: Long,
    val name: String,
    val attachmentUri: String?,
    val thumbnailUri: String?,
    val size: Long,
    val contentType: String,
    val attachmentSourceType: OutboxAttachmentSourceType
)
