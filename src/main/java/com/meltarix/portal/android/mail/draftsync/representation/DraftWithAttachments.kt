/*
 * A draft row together with every attachment row whose draftId equals its own, filled by Room
 * through the relation.
 */
package com.meltarix.portal.android.mail.draftsync.representation

import androidx.room.Embedded
import androidx.room.Relation

data class DraftWithAttachments(
    @Embedded val draftRepresentation: DraftRepresentation,
    @Relation(parentColumn = "draftId", entityColumn = "draftId")
    val attachmentRepresentations: List<DraftAttachmentRepresentation>
)
