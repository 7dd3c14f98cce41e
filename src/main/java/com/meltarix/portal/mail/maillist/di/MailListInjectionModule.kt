/*
 * Supplies the mail list's Dagger graph with objects passed in by the host. The four constructor
 * values are returned as they are. Most other bindings are fetched from MailListModuleAdapter on
 * request, by calling get() on what its provide methods return. Dagger may cache the results of
 * methods marked @Reusable, while the unmarked ones run again on every injection.
 */
package com.meltarix.portal.mail.maillist.di

import android.content.Context

import com.meltarix.portal.ads.AdManagerBuilderExtensionInterface
import com.meltarix.portal.android.database.room.InboxAdRoomDatabase
import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.android.database.room.dao.FolderDao
import com.meltarix.portal.android.lib.browser.CustomTabsLauncher
import com.meltarix.portal.android.mail.draftsync.DraftRepo
import com.meltarix.portal.android.mail.outboxsync.OutboxRepo
import com.meltarix.portal.android.mail.tracking.Tracker
import com.meltarix.portal.android.mail.trusteddialog.TrustedDialogRepo
import com.meltarix.portal.looks.R
import com.meltarix.portal.mail.maillist.CoCosConfigModuleAdapter
import com.meltarix.portal.mail.maillist.FeatureManagerModuleAdapter
import com.meltarix.portal.mail.maillist.MailListModuleAdapter
import com.meltarix.portal.mail.maillist.ads.CriteoProductMediaHelper
import com.meltarix.portal.mail.maillist.ui.converter.DraftItemConverter
import com.meltarix.portal.repository.InboxAdsRepository

import dagger.Module
import dagger.Provides
import dagger.Reusable

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * Dagger module that allows to provide our dependencies declared in [MailListModuleAdapter].
 */
@Module
class MailListInjectionModule(
    private val appContext: Context,
    private val mailListModuleAdapter: MailListModuleAdapter,
    private val coCosConfigModuleAdapter: CoCosConfigModuleAdapter,
    private val featureManagerModuleAdapter: FeatureManagerModuleAdapter
) {

    @Provides
    @Reusable
    fun provideAppContext(): Context = appContext

    @Provides
    @Reusable
    fun provideModuleAdapter(): MailListModuleAdapter = mailListModuleAdapter

    @Provides
    @Reusable
    fun provideCoCosConfigModuleAdapter(): CoCosConfigModuleAdapter = coCosConfigModuleAdapter

    @Provides
    @Reusable
    fun provideFeatureManagerModuleAdapter(): FeatureManagerModuleAdapter = featureManagerModuleAdapter

    @Provides
    @Reusable
    fun provideDraftItemConverter(): DraftItemConverter = DraftItemConverter()

    /**
     * This method is unscoped, so every injection of MailDatabase repeats the adapter call and the
     * get() call.
     */
    @Provides
    fun provideMailDatabase(): MailDatabase = mailListModuleAdapter.provideMailDatabase().get()

    @Provides
    fun provideDraftRepo(): DraftRepo = mailListModuleAdapter.provideDraftRepo().get()

    @Provides
    fun provideOutboxRepo(): OutboxRepo = mailListModuleAdapter.provideOutboxRepo().get()

    @Provides
    fun provideTrustedDialogRepo(): TrustedDialogRepo = mailListModuleAdapter.provideTrustedDialogRepo().get()

    /**
     * Unlike the adapter-backed bindings around it, this takes the adapter's Tracker directly,
     * with no get() call.
     */
    @Provides
    fun provideTracker(): Tracker = mailListModuleAdapter.provideTracker()

    @Provides
    fun provideInboxAdRoomDatabase(): InboxAdRoomDatabase = mailListModuleAdapter.provideInboxAdDatabase().get()

    @Provides
    fun provideInboxAdsRepo(): InboxAdsRepository = mailListModuleAdapter.provideInboxAdsRepository().get()

    /**
     * Any class in this graph that injects a CoroutineDispatcher receives Dispatchers.IO.
     */
    @Provides
    @Reusable
    fun provideCoroutineDispatcher(): CoroutineDispatcher = Dispatchers.IO

    @Provides
    fun provideAdManagerBuilderExtension(): AdManagerBuilderExtensionInterface =
        mailListModuleAdapter.provideAdManagerBuilderExtension().get()

    @Provides
    fun provideCriteoProductMediaHelper(): CriteoProductMediaHelper =
        mailListModuleAdapter.provideCriteoProductMediaHelper().get()

    /**
     * Builds a new launcher on each request from a theme attribute and the mail list module's
     * error_no_browser string. The two R classes live in different packages, so the string is
     * fully qualified to keep it apart from the imported looks R.
     */
    @Provides
    fun provideCustomTabsLauncher(): CustomTabsLauncher {
        return CustomTabsLauncher(
            R.attr.colorCustomTabToolbar,
            com.meltarix.portal.mail.maillist.R.string.error_no_browser
        )
    }

    /**
     * Reads the DAO from the adapter's database directly instead of through provideMailDatabase,
     * so both paths must change together if the database source changes.
     */
    @Provides
    fun provideFolderDao(): FolderDao = mailListModuleAdapter.provideMailDatabase().get().folderDao()
}
