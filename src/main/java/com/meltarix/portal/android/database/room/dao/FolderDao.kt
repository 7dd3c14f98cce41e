/*
 * Inserts folders and looks up a folder id by account and type; getFolderId returns null when none
 * matches, and LIMIT 1 picks one row when several do.
 */
package com.meltarix.portal.android.database.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.meltarix.portal.android.database.room.entities.FolderEntity

@Dao
interface FolderDao {

    @Insert
    fun insertFolder(folder: FolderEntity): Long

    @Query("SELECT id FROM folder WHERE account_id = :accountId AND type = :type LIMIT 1")
    fun getFolderId(accountId: Long, type: Int): Long?
}
