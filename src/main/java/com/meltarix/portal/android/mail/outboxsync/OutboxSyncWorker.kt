/*
 * Runs and schedules outbox synchronization for one mail account through WorkManager's
 * multi-process API. Enqueuer builds the first request, flagged as having no network constraint,
 * after clearing idle queued work for the account. The worker migrates the account's legacy outbox
 * once, marks the outbox as refreshing, and runs the sync operation. A NonPermanentException on an
 * unconstrained run hands off to a network-constrained request that retries with backoff. Other
 * exceptions are reported and tracked. The refreshing flag is cleared in every outcome.
 */
package com.meltarix.portal.android.mail.outboxsync

import android.app.Notification
import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.core.content.edit
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.ForegroundInfo
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkInfo
import androidx.work.WorkQuery
import androidx.work.WorkerParameters
import androidx.work.multiprocess.RemoteWorkManager
import com.meltarix.portal.android.mail.outboxsync.notification.MailErrorsNotificationHelper
import com.meltarix.portal.android.mail.outboxsync.operation.OutboxSyncOperation
import com.meltarix.portal.android.mail.outboxsync.operation.exception.NonPermanentException
import com.meltarix.portal.android.mail.outboxsync.tracking.MAIL_SEND_ENQUEUE
import com.meltarix.portal.android.mail.outboxsync.tracking.MAIL_SEND_EXCEPTION
import com.meltarix.portal.android.mail.outboxsync.tracking.NetworkStateTrackingHelper
import com.meltarix.portal.android.mail.tracking.Tracker
import com.meltarix.portal.coroutine.CustomScope
import com.meltarix.portal.tryToShowNotificationAndDoWork
import dagger.Reusable
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import timber.log.Timber

/**
 * Injected fields are filled by the init block, so they are set before doWork runs.
 */
class OutboxSyncWorker(val context: Context, workerParams: WorkerParameters) : CoroutineWorker(context, workerParams) {

    companion object {
        private const val TAG = "OutboxSyncWorker"
        /**
         * Unique-work name prefix used by Enqueuer, kept apart from the TAG-based name used for
         * network-constrained retries, so each has its own queue per account.
         */
        private const val TAG_NO_NETWORK_CONSTRAINT = TAG + "NoNetworkConstraint"
        private const val FOREGROUND_NOTIFICATION_ID: Int = 957654389
        private const val KEY_ACCOUNT_ID = "account.id"
        private const val KEY_NETWORK_CONSTRAINT = "network.constraint"

        private const val PREFERENCE_OUTBOX_MIGRATION = "outbox_migration"
        private const val OLD_OUTBOX_MIGRATED = "is_migrated"

        internal const val NOTIFICATION_TAG = "outbox_sync"
        internal const val MISC_NOTIFICATION_CHANNEL_ID = "misc_channel"

        private const val CONNECTION_TYPE_LABEL = "connectiontype="
    }

    /**
     * The injection must run in init because WorkManager creates the worker through this
     * constructor.
     */
    init {
        OutboxSyncModule.outboxSyncComponent.inject(this)
    }

    @Inject
    internal lateinit var outboxSyncOperation: OutboxSyncOperation

    @Inject
    internal lateinit var mailsErrorsNotificationHelper: MailErrorsNotificationHelper

    @Inject
    internal lateinit var tracker: Tracker

    @Inject
    internal lateinit var networkStateTrackingHelper: NetworkStateTrackingHelper

    @Inject
    internal lateinit var outboxSyncModuleAdapter: OutboxSyncModuleAdapter

    @Inject
    internal lateinit var outboxRepo: OutboxRepo

    /**
     * Builds the follow-up run used after a NonPermanentException. It is marked as
     * network-constrained so a later failure returns retry instead of scheduling yet another
     * request. With exponential backoff from 30 seconds, WorkManager waits roughly 30, 60 and then
     * 120 seconds between attempts.
     */
    private fun reScheduleWorkerWithNetworkConstraint(accountId: Long) {
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        val inputData = Data.Builder()
            .put(KEY_ACCOUNT_ID, accountId)
            .put(KEY_NETWORK_CONSTRAINT, true)
            .build()

        val outboxRequest = OneTimeWorkRequestBuilder<OutboxSyncWorker>()
            .setInputData(inputData)
            .setConstraints(constraints)
            .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
            .build()

        // APPEND_OR_REPLACE chains this request after any pending work under the same name. A
        // chain that has failed or been cancelled is replaced instead.
        RemoteWorkManager.getInstance(applicationContext).enqueueUniqueWork(
            "$TAG.$accountId",
            ExistingWorkPolicy.APPEND_OR_REPLACE,
            outboxRequest
        )
    }

    /**
     * Lazy, so the preferences are opened only when a migration check first runs, not when the
     * worker is constructed.
     */
    private val migrationPreferences by lazy {
        context.getSharedPreferences(PREFERENCE_OUTBOX_MIGRATION, Context.MODE_PRIVATE)
    }

    /**
     * Moves each mail found in the legacy outbox store into outboxRepo, then empties the legacy
     * store. An account whose flag is already set skips this entirely.
     */
    private suspend fun migrateOldOutbox(accountId: Long) {
        if (migrationPreferences.getBoolean("$OLD_OUTBOX_MIGRATED.$accountId", false)) {
            return
        }

        Timber.v("Start migrateOldOutbox for account %s", accountId)
        try {
            val mails = outboxRepo.getMailDbOutboxMails(accountId)
            Timber.v("Found %s mails for migration", mails.size)
            mails.forEach { (email, mail) ->
                outboxRepo.saveMail(email, mail)
            }
            outboxRepo.cleanMailDbOutbox(accountId)
        } catch (e: Exception) {
            // Errors are only logged, so a failed migration never stops the sync that follows.
            Timber.e(e, "migrateOldOutbox for account %s", accountId)
        } finally {
            // The flag is written even when migration threw, so migration is tried at most once per
            // account. commit = true writes it synchronously before the sync starts.
            migrationPreferences.edit(commit = true) {
                putBoolean("$OLD_OUTBOX_MIGRATED.$accountId", true)
            }
        }
    }

    /**
     * Order matters: migrated mails must be in the repository before syncOutbox reads it. The
     * refreshing flag is set here and cleared in doWork's finally block.
     */
    private suspend fun doOutboxSync(accountId: Long) {
        migrateOldOutbox(accountId)
        outboxSyncModuleAdapter.setOutboxIsRefreshing(accountId, true)
        outboxSyncOperation.syncOutbox(accountId)
    }

    /**
     * WorkManager asks for this when the expedited request has to run as foreground work.
     */
    override suspend fun getForegroundInfo(): ForegroundInfo {
        return ForegroundInfo(FOREGROUND_NOTIFICATION_ID, buildNotification())
    }

    /**
     * Maps outcomes to Result: success on a clean sync, and retry only for NonPermanentException
     * on a network-constrained run. Every other path returns failure.
     */
    override suspend fun doWork(): Result {
        val accountId = inputData.getLong(KEY_ACCOUNT_ID, -333L)
        val hasNetworkConstraint = inputData.getBoolean(KEY_NETWORK_CONSTRAINT, false)

        return try {
            tryToShowNotificationAndDoWork(TAG) {
                runBlocking {
                    doOutboxSync(accountId = accountId)
                }
            }
            Result.success()
        } catch (e: NonPermanentException) {
            Timber.e(e)
            // Only the constrained run keeps retrying. An unconstrained run schedules a
            // constrained one and then fails itself.
            if (hasNetworkConstraint) {
                Result.retry()
            } else {
                reScheduleWorkerWithNetworkConstraint(accountId)
                Result.failure()
            }
        } catch (e: Exception) {
            Timber.e(e)
            // Coroutine cancellation arrives as this exception type, so stopped work is still
            // logged but neither reported nor tracked.
            if (e !is CancellationException) { // ensure no CancellationExceptions are sent to the backend
                outboxSyncModuleAdapter.reportHandledCrash(OutboxSyncException(e))
                tracker.callTracker(
                    accountId,
                    MAIL_SEND_EXCEPTION,
                    CONNECTION_TYPE_LABEL + networkStateTrackingHelper.networkConnectionLabel + "&errtype=" + e.javaClass.simpleName
                )
            }
            Result.failure()
        } finally {
            // Runs on success, failure, retry and cancellation, so the outbox never stays marked
            // as refreshing.
            outboxSyncModuleAdapter.setOutboxIsRefreshing(accountId, false)
        }
    }

    /**
     * Low-priority, ongoing, local-only notification shown while the sync runs as foreground work.
     */
    private fun buildNotification(): Notification {
        return NotificationCompat.Builder(applicationContext, MISC_NOTIFICATION_CHANNEL_ID).apply {
            setContentTitle(applicationContext.getString(R.string.outbox_sync_notification_content_title))
            setContentText(applicationContext.getString(R.string.outbox_sync_notification_content_text))
            setSmallIcon(R.drawable.notification_icon_outbox_sync)
            priority = NotificationCompat.PRIORITY_LOW
            setOngoing(true)
            setAutoCancel(false)
            setLocalOnly(true)
        }.build()
    }

    /**
     * Starts sync requests without blocking the caller. The mutex serializes concurrent enqueue
     * calls for all accounts.
     */
    @Reusable
    class Enqueuer @Inject constructor(
        context: Context,
        private val tracker: Tracker,
        private val networkStateTrackingHelper: NetworkStateTrackingHelper
    ) {

        private val scope = CustomScope()

        private val workManager: RemoteWorkManager = RemoteWorkManager.getInstance(context)

        /**
         * Held around the check, cancel and enqueue steps, so two calls can't interleave
         * cancellations with each other's new request.
         */
        private val mutex = Mutex()

        /**
         * Enqueue an [OutboxSyncWorker] job to synchronize the outbox.
         * The queued jobs of the account are cancelled first, unless one of them is running.
         *
         * This is done with coroutines and a mutex to enforce sequential order of calls,
         * most importantly, that the cancellation for the old job happens before enqueueing the new one.
         *
         * @param accountId to sync
         * @param delayUntilReady is executed before work is enqueued
         */
        @JvmOverloads
        fun enqueue(accountId: Long, delayUntilReady: suspend () -> Unit = {}) {
            scope.launch(Dispatchers.IO) {
                // Called before the lock is taken, so a slow delay from one caller does not hold
                // up others.
                delayUntilReady()
                mutex.withLock {
                    val data = Data.Builder().apply {
                        put(KEY_ACCOUNT_ID, accountId)
                        put(KEY_NETWORK_CONSTRAINT, false)
                    }.build()

                    val workRequest = OneTimeWorkRequestBuilder<OutboxSyncWorker>().apply {
                        setInputData(data)
                        // The first attempt has no constraints. Network failures are handled by
                        // handing off to the constrained request in doWork.
                        setConstraints(Constraints.NONE)
                        setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                        setBackoffCriteria(BackoffPolicy.LINEAR, 30, TimeUnit.SECONDS)
                    }.build()

                    val workerTag = "$TAG.$accountId"
                    val workerNoNetworkConstraintTag = "$TAG_NO_NETWORK_CONSTRAINT.$accountId"

                    // Don't cancel the active syncs to not interrupt them
                    // when this function is called while a sync is running
                    val cancelAndEnqueue = try {
                        // Checks both unique names for the account. get() blocks this IO coroutine
                        // until WorkManager answers.
                        val isAnyRunning = workManager.getWorkInfos(
                            WorkQuery.Builder.fromUniqueWorkNames(listOf(workerTag, workerNoNetworkConstraintTag)).build()
                        ).get().any { it.state == WorkInfo.State.RUNNING }
                        !isAnyRunning
                    } catch (e: ExecutionException) {
                        // If the state can't be read, nothing is cancelled and the new request is
                        // only appended.
                        false
                    }

                    // Example: with queued but idle work under both names, both are cancelled and
                    // the new request starts a fresh chain. If either is RUNNING, nothing is
                    // cancelled and the request is appended behind it.
                    if (cancelAndEnqueue) {
                        workManager.cancelUniqueWork(workerTag)
                        workManager.cancelUniqueWork(workerNoNetworkConstraintTag)
                    }
                    workManager.enqueueUniqueWork(workerNoNetworkConstraintTag, ExistingWorkPolicy.APPEND_OR_REPLACE, workRequest)
                    // Each enqueue is tracked with the connection label, including when the
                    // request was appended behind running work.
                    tracker.callTracker(
                        accountId,
                        MAIL_SEND_ENQUEUE,
                        CONNECTION_TYPE_LABEL + networkStateTrackingHelper.networkConnectionLabel
                    )
                }
            }
        }
    }
}
