/*
 * Mail-list row that belongs to one folder through folder_id. Deleting the folder cascades to its
 * mails, and from them to their attachment rows. Every column but folderId and hasAttachments may
 * be null, and an id of 0 lets Room assign one on insert.
 */
package com.meltarix.portal.android.database.room.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.PrimaryKey

/** A mail as the mail list shows it; [date] is epoch milliseconds. */
@Entity(
    tableName = "mail_list",
    foreignKeys = [ForeignKey(entity = FolderEntity::class, parentColumns = ["id"], childColumns = ["folder_id"], onDelete = ForeignKey.CASCADE)]
)
data class MailListEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    @ColumnInfo(name = "folder_id", index = true) val folderId: Long,
    val date: Long?,
    val bodyUri: String?,
    val subject: String?,
    val sender: String?,
    val from: String?,
    val preview: String?,
    val to: String?,
    val cc: String?,
    val bcc: String?,
    val priority: Int?,
    val hasAttachments: Boolean,
    val pgpType: String?
)
