/*
 * Lists what the mail list module obtains from the app. Most dependencies come as
 * javax.inject.Provider and are fetched with get() when needed; the tracker is handed over
 * directly. Whether get() returns a shared or a new instance is up to the implementation.
 */
package com.meltarix.portal.mail.maillist

import com.meltarix.portal.ads.AdManagerBuilderExtensionInterface
import com.meltarix.portal.android.database.room.InboxAdRoomDatabase
import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.android.mail.draftsync.DraftRepo
import com.meltarix.portal.android.mail.outboxsync.OutboxRepo
import com.meltarix.portal.android.mail.tracking.Tracker
import com.meltarix.portal.android.mail.trusteddialog.TrustedDialogRepo
import com.meltarix.portal.mail.maillist.ads.CriteoProductMediaHelper
import com.meltarix.portal.repository.InboxAdsRepository

import javax.inject.Provider

/** What the mail list takes from the app. */
interface MailListModuleAdapter {
    fun provideMailDatabase(): Provider<MailDatabase>
    fun provideDraftRepo(): Provider<DraftRepo>
    /**
     * MailListModuleAdapterImpl returns the same OutboxRepo on every get().
     */
    fun provideOutboxRepo(): Provider<OutboxRepo>
    fun provideTrustedDialogRepo(): Provider<TrustedDialogRepo>
    fun provideInboxAdDatabase(): Provider<InboxAdRoomDatabase>
    fun provideInboxAdsRepository(): Provider<InboxAdsRepository>
    fun provideAdManagerBuilderExtension(): Provider<AdManagerBuilderExtensionInterface>
    fun provideCriteoProductMediaHelper(): Provider<CriteoProductMediaHelper>
    /**
     * The only member returned as the instance itself rather than through a Provider.
     */
    fun provideTracker(): Tracker
}
