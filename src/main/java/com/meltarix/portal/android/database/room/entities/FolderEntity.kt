package com.meltarix.portal.android.database.room.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** A mail folder of an account; [type] says which folder it is (1 is the inbox). */
@Entity(tableName = "folder")
data class FolderEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    @ColumnInfo(name = "account_id") val accountId: Long,
    val type: Int,
    val name: String
) {
    companion object {
        const val TYPE_OUTBOX = 5
    }
}
