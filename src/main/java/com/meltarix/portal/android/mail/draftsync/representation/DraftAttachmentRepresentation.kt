/*
 * Attachment row of a draft. Rows go with their draft through the cascade, and draftId is indexed
 * for that lookup. id and draftId default to 0 because DraftDao.persistDraft sets both when it
 * stores the row.
 */
package com.meltarix.portal.android.mail.draftsync.representation

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import com.meltarix.portal.android.mail.compose.data.attachment.AttachmentSource

@Entity(
    tableName = "draft_attachment",
    foreignKeys = [ForeignKey(
        entity = DraftRepresentation::class,
        parentColumns = ["draftId"],
        childColumns = ["draftId"],
        onDelete = ForeignKey.CASCADE
    )],
    indices = [Index("draftId")]
)
data class DraftAttachmentRepresentation(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val draftId: Long = 0,
    val name: String,
    val uri: String,
    val size: Long,
    val contentType: String,
    val attachmentSource: AttachmentSource
)
