/*
 * Implements MailListModuleAdapter over instances passed to its constructor. The mail database,
 * draft repository and outbox repository are each wrapped in a Provider that always returns that
 * same instance. The trusted dialog repository, ad database, ads repository, ad extension and
 * media helper are built anew on every get(). The tracker is returned as it is.
 */
package com.meltarix.portal.ui.maillist.moduleconnector

import com.meltarix.portal.ads.AdManagerBuilderExtensionInterface
import com.meltarix.portal.android.database.room.InboxAdRoomDatabase
import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.android.mail.draftsync.DraftRepo
import com.meltarix.portal.android.mail.outboxsync.OutboxRepo
import com.meltarix.portal.android.mail.tracking.Tracker
import com.meltarix.portal.android.mail.trusteddialog.TrustedDialogRepo
import com.meltarix.portal.mail.maillist.MailListModuleAdapter
import com.meltarix.portal.mail.maillist.ads.CriteoProductMediaHelper
import com.meltarix.portal.repository.InboxAdsRepository

import javax.inject.Provider

/**
 * The four constructor arguments are the only state shared across calls.
 */
class MailListModuleAdapterImpl(
    private val mailDatabase: MailDatabase,
    private val draftRepo: DraftRepo,
    private val outboxRepo: OutboxRepo,
    private val tracker: Tracker
) : MailListModuleAdapter {

    /**
     * Every get() returns the same database instance.
     */
    override fun provideMailDatabase() = Provider { mailDatabase }

    override fun provideDraftRepo() = Provider { draftRepo }

    override fun provideOutboxRepo() = Provider { outboxRepo }

    /**
     * Each get() builds a new TrustedDialogRepo, so no two callers share one.
     */
    override fun provideTrustedDialogRepo() = Provider { TrustedDialogRepo() }

    override fun provideInboxAdDatabase() = Provider { InboxAdRoomDatabase() }

    override fun provideInboxAdsRepository() = Provider { InboxAdsRepository() }

    /**
     * The explicit type argument lets the anonymous object be typed as the interface; each get()
     * makes a new one.
     */
    override fun provideAdManagerBuilderExtension() =
        Provider<AdManagerBuilderExtensionInterface> { object : AdManagerBuilderExtensionInterface {} }

    override fun provideCriteoProductMediaHelper() = Provider { CriteoProductMediaHelper() }

    /**
     * Returned directly, matching the interface's non-Provider return type.
     */
    override fun provideTracker() = tracker
}
