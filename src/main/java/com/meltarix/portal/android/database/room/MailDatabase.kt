/*
 * Room database of folders, mail-list rows and their attachments, at version 1 with no exported
 * schema. Room generates the implementation and the two DAO getters.
 */
package com.meltarix.portal.android.database.room

import androidx.room.Database
import androidx.room.RoomDatabase
import com.meltarix.portal.android.database.room.dao.FolderDao
import com.meltarix.portal.android.database.room.dao.MailListDao
import com.meltarix.portal.android.database.room.entities.AttachmentEntity
import com.meltarix.portal.android.database.room.entities.FolderEntity
import com.meltarix.portal.android.database.room.entities.MailListEntity

/** The mail database: folders, the mail list and its attachments. */
@Database(entities = [FolderEntity::class, MailListEntity::class, AttachmentEntity::class], version = 1, exportSchema = false)
abstract class MailDatabase : RoomDatabase() {

    /**
     * Folder inserts and id lookups.
     */
    abstract fun folderDao(): FolderDao

    /**
     * Mail and attachment reads, inserts and folder-wide deletes.
     */
    abstract fun mailListDao(): MailListDao
}
