/*
 * Room database of drafts and their attachments at version 1 with no exported schema; the
 * attachment table references drafts by draftId, and DraftDao holds all the queries.
 */
package com.meltarix.portal.android.mail.draftsync

import androidx.room.Database
import androidx.room.RoomDatabase
import com.meltarix.portal.android.mail.draftsync.dao.DraftDao
import com.meltarix.portal.android.mail.draftsync.representation.DraftAttachmentRepresentation
import com.meltarix.portal.android.mail.draftsync.representation.DraftRepresentation

@Database(entities = [DraftRepresentation::class, DraftAttachmentRepresentation::class], version = 1, exportSchema = false)
abstract class DraftDatabase : RoomDatabase() {
    abstract fun draftDao(): DraftDao
}
