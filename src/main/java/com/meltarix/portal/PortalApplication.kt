/*
 * Builds the app's shared objects once per process in onCreate and exposes them as properties for
 * other classes to read. The order is logging, then the notification channel, then the mail and
 * draft Room databases, then the outbox Dagger component. Its outbox repository then feeds both
 * the mail-list component and MailSender. The lateinit properties are unset until onCreate has
 * run, so reading one earlier throws. WorkManager gets the default configuration from
 * workManagerConfiguration.
 */
package com.meltarix.portal

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import androidx.room.Room
import androidx.work.Configuration
import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.android.mail.compose.attachment.AttachmentHandler
import com.meltarix.portal.android.mail.compose.draft.DraftEntityConverter
import com.meltarix.portal.android.mail.compose.draft.DraftHandler
import com.meltarix.portal.android.mail.compose.draft.DraftLoader
import com.meltarix.portal.android.mail.compose.draft.DraftRepresentationConverter
import com.meltarix.portal.android.mail.compose.draft.MailSender
import com.meltarix.portal.android.mail.compose.draft.OutboxRepresentationConverter
import com.meltarix.portal.android.mail.compose.draft.RestMailEntityCreator
import com.meltarix.portal.android.mail.compose.helper.IdentityFilter
import com.meltarix.portal.android.mail.draftsync.DraftDatabase
import com.meltarix.portal.android.mail.draftsync.DraftRepo
import com.meltarix.portal.android.mail.outboxsync.OutboxSyncModule
import com.meltarix.portal.android.mail.outboxsync.OutboxSyncWorker
import com.meltarix.portal.android.mail.outboxsync.R
import com.meltarix.portal.android.mail.outboxsync.di.DaggerOutboxSyncComponent
import com.meltarix.portal.android.mail.outboxsync.di.OutboxSyncInjectionModule
import com.meltarix.portal.android.mail.tracking.Tracker
import com.meltarix.portal.mail.maillist.CoCosConfigModuleAdapter
import com.meltarix.portal.mail.maillist.FeatureManagerModuleAdapter
import com.meltarix.portal.mail.maillist.di.DaggerMailListComponent
import com.meltarix.portal.mail.maillist.di.MailListComponent
import com.meltarix.portal.mail.maillist.di.MailListInjectionModule
import com.meltarix.portal.ui.maillist.moduleconnector.MailListModuleAdapterImpl
import com.meltarix.portal.ui.maillist.moduleconnector.outbox.OutboxSyncModuleAdapterImpl
import timber.log.Timber

/**
 * The app's start: builds the databases, the outbox and mail-list components and the sending
 * classes, and hands them to the screens through these properties. WorkManager starts on demand
 * with [workManagerConfiguration].
 */
class PortalApplication : Application(), Configuration.Provider {

    /**
     * Created at construction, unlike the lateinit fields, so it exists before onCreate; the same
     * instance goes to the outbox and mail-list modules.
     */
    val tracker = Tracker()
    lateinit var mailDatabase: MailDatabase
    lateinit var draftRepo: DraftRepo
    lateinit var outboxSyncModuleAdapter: OutboxSyncModuleAdapterImpl
    lateinit var mailListComponent: MailListComponent
    lateinit var draftHandler: DraftHandler
    lateinit var draftLoader: DraftLoader
    lateinit var mailSender: MailSender

    /**
     * The getter builds a new default configuration on each read.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        // Checking the count keeps a repeated call from planting a second tree, which would log
        // every line twice.
        if (Timber.treeCount == 0) {
            Timber.plant(Timber.DebugTree())
        }
        // The channel must exist before OutboxSyncWorker posts to MISC_NOTIFICATION_CHANNEL_ID;
        // creating a channel that already exists adds no second one.
        getSystemService(NotificationManager::class.java)!!.createNotificationChannel(
            NotificationChannel(
                OutboxSyncWorker.MISC_NOTIFICATION_CHANNEL_ID,
                getString(R.string.outbox_notification_channel_name),
                NotificationManager.IMPORTANCE_LOW
            )
        )

        // Mails and drafts live in two separate database files, "mail" and "drafts".
        mailDatabase = Room.databaseBuilder(this, MailDatabase::class.java, "mail").build()
        val draftDatabase = Room.databaseBuilder(this, DraftDatabase::class.java, "drafts").build()
        // DraftRepo.downloadDraftBody appends "accounts/..." directly to this string, so the
        // resource value must end with a slash.
        draftRepo = DraftRepo(draftDatabase.draftDao(), getString(R.string.mail_backend_url))
        outboxSyncModuleAdapter = OutboxSyncModuleAdapterImpl(draftRepo)

        // The component goes into the OutboxSyncModule slot first, because the next line reads
        // outboxRepo back from that slot.
        OutboxSyncModule.outboxSyncComponent = DaggerOutboxSyncComponent.builder()
            .outboxSyncInjectionModule(OutboxSyncInjectionModule(this, outboxSyncModuleAdapter, tracker, mailDatabase))
            .build()
        val outboxRepo = OutboxSyncModule.outboxSyncComponent.outboxRepo

        // This needs outboxRepo from above, so it must follow the outbox component; both config
        // adapters are empty object implementations.
        mailListComponent = DaggerMailListComponent.builder()
            .mailListInjectionModule(
                MailListInjectionModule(
                    this,
                    MailListModuleAdapterImpl(mailDatabase, draftRepo, outboxRepo, tracker),
                    object : CoCosConfigModuleAdapter {},
                    object : FeatureManagerModuleAdapter {}
                )
            )
            .build()

        // One converter instance is shared by draftHandler and draftLoader.
        val draftRepresentationConverter = DraftRepresentationConverter()
        draftHandler = DraftHandler(AttachmentHandler(), DraftEntityConverter(), draftRepo, draftRepresentationConverter)
        draftLoader = DraftLoader(draftRepo, draftRepresentationConverter, IdentityFilter())
        // MailSender gets its enqueuer from the same outbox component that supplied outboxRepo.
        mailSender = MailSender(
            draftHandler,
            RestMailEntityCreator(this),
            outboxRepo,
            OutboxRepresentationConverter(),
            OutboxSyncModule.outboxSyncComponent.outboxSyncWorkerEnqueuer
        )
    }
}
