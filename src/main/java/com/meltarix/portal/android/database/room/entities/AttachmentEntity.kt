/*
 * Attachment row of one mail-list mail. Deleting the mail deletes its rows through the cascading
 * foreign key, and mail_id is indexed for that lookup. An id of 0 lets Room generate the key.
 */
package com.meltarix.portal.android.database.room.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.PrimaryKey

@Entity(
    tableName = "attachment",
    foreignKeys = [ForeignKey(entity = MailListEntity::class, parentColumns = ["id"], childColumns = ["mail_id"], onDelete = ForeignKey.CASCADE)]
)
data class AttachmentEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    @ColumnInfo(name = "mail_id", index = true) val mailId: Long,
    val name: String,
    val uri: String?,
    val size: Long,
    val contentType: String
)
