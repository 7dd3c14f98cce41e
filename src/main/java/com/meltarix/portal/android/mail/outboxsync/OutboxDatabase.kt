/*
 * Room database of outbox mails and their attachments at version 1. Date fields are stored as
 * epoch milliseconds through DateConverter, which is registered on the whole database so every
 * entity and DAO in it can use it.
 */
package com.meltarix.portal.android.mail.outboxsync

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverter
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import com.meltarix.portal.android.mail.outboxsync.dao.OutboxAttachmentDao
import com.meltarix.portal.android.mail.outboxsync.dao.OutboxDao
import com.meltarix.portal.android.mail.outboxsync.entities.OutboxAttachment
import com.meltarix.portal.android.mail.outboxsync.entities.OutboxMail
import java.util.Date

@Database(entities = [OutboxMail::class, OutboxAttachment::class], version = 1, exportSchema = false)
@TypeConverters(DateConverter::class)
abstract class OutboxDatabase : RoomDatabase() {

    abstract fun outboxDao(): OutboxDao

    abstract fun attachmentDao(): OutboxAttachmentDao

    companion object {
        /** Version 1 is the first schema, so no migration exists yet. */
        val ALL_MIGRATIONS: Array<Migration> = emptyArray()
    }
}

/** Stores a Date as epoch milliseconds. */
class DateConverter {
    /**
     * A date at the epoch start gives 0.
     */
    @TypeConverter
    fun toLong(date: Date): Long = date.time

    /**
     * Reverses toLong exactly, because both sides use whole milliseconds.
     */
    @TypeConverter
    fun toDate(millis: Long): Date = Date(millis)
}
