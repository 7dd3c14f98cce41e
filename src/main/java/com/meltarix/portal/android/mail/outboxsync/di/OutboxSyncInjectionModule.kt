/*
 * A Dagger module. It passes on objects built outside Dagger (context, module adapter, tracker,
 * mail database) and builds the outbox Room database and its DAOs. The database and DAOs are tied
 * to `OutboxSyncScope`, so one instance is shared per scope.
 */
package com.meltarix.portal.android.mail.outboxsync.di

import android.content.Context
import androidx.room.Room
import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.android.mail.outboxsync.OutboxDatabase
import com.meltarix.portal.android.mail.outboxsync.OutboxSyncModuleAdapter
import com.meltarix.portal.android.mail.outboxsync.dao.OutboxAttachmentDao
import com.meltarix.portal.android.mail.outboxsync.dao.OutboxDao
import com.meltarix.portal.android.mail.tracking.Tracker
import dagger.Module
import dagger.Provides
import dagger.Reusable

@Module
class OutboxSyncInjectionModule(private val context: Context, private val moduleAdapter: OutboxSyncModuleAdapter, private val tracker: Tracker, private val mailDatabase: MailDatabase) {

    @Provides
    @Reusable
    fun provideOutboxSyncModuleAdapter(): OutboxSyncModuleAdapter {
        return moduleAdapter
    }

    @Provides
    @Reusable
    fun provideContext(): Context = context

    /**
     * Uses the database file "outbox". The database is dropped and recreated when `ALL_MIGRATIONS`
     * offers no path between the stored and current versions, which loses any queued mail.
     */
    @OutboxSyncScope
    @Provides
    fun provideOutboxDatabase(context: Context): OutboxDatabase {
        return Room.databaseBuilder(context, OutboxDatabase::class.java, "outbox")
            .fallbackToDestructiveMigration()
            .addMigrations(*OutboxDatabase.ALL_MIGRATIONS)
            .build()
    }

    @OutboxSyncScope
    @Provides
    fun provideOutboxDao(db: OutboxDatabase): OutboxDao {
        return db.outboxDao()
    }

    @OutboxSyncScope
    @Provides
    fun provideAttachmentDao(db: OutboxDatabase): OutboxAttachmentDao {
        return db.attachmentDao()
    }

    /**
     * Unscoped, but it always returns the instance given to the constructor.
     */
    @Provides
    fun provideTracker(): Tracker = tracker

    @Provides
    fun provideMailDatabase(): MailDatabase = mailDatabase
}
