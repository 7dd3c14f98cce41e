/*
 * Drives OutboxSyncWorker through the test WorkManager for account 7 and checks how it handles a
 * refused mail, a missing backend, a server quota, an unexpected exception, the one-time move of
 * old outbox mails, and repeated enqueueing. Each sync enqueues unique work named from NO_NET plus
 * the account id. A failure can also leave a retry under NET, which runs only with a network. A
 * sync counts as done once the tracker has logged the expected number of enqueues, all NO_NET runs
 * have finished and the adapter no longer reports a refresh. useAdapter swaps the shared component
 * for one built around a delegating adapter, so a single adapter call can be made to fail or to
 * block.
 */
package com.meltarix.portal.android.mail.outboxsync

import android.app.NotificationManager
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo.State.CANCELLED
import androidx.work.WorkInfo.State.ENQUEUED
import androidx.work.WorkInfo.State.FAILED
import androidx.work.WorkInfo.State.RUNNING
import androidx.work.WorkInfo.State.SUCCEEDED
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.meltarix.portal.android.database.room.entities.FolderEntity
import com.meltarix.portal.android.database.room.entities.MailListEntity
import com.meltarix.portal.android.mail.outboxsync.di.DaggerOutboxSyncComponent
import com.meltarix.portal.android.mail.outboxsync.di.OutboxSyncInjectionModule
import com.meltarix.portal.android.mail.outboxsync.enums.OutboxMailPriority.NORMAL
import com.meltarix.portal.android.mail.outboxsync.enums.OutboxSyncState.ERROR
import com.meltarix.portal.android.mail.outboxsync.enums.OutboxSyncState.PENDING
import com.meltarix.portal.android.mail.outboxsync.representation.OutboxMailRepresentation
import com.meltarix.portal.app
import com.meltarix.portal.io
import com.meltarix.portal.startBackend
import com.meltarix.portal.startTestWorkManager
import com.meltarix.portal.stubs.MailBackendStub
import com.meltarix.portal.ui.maillist.moduleconnector.outbox.OutboxRefresher
import com.meltarix.portal.waitUntil
import java.io.File
import java.util.Date
import java.util.concurrent.CountDownLatch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class OutboxSyncWorkerTest {

    private fun module(a: OutboxSyncModuleAdapter) = OutboxSyncInjectionModule(app, a, app.tracker, app.mailDatabase)
    private val db = module(app.outboxSyncModuleAdapter).provideOutboxDatabase(app)
    /**
     * Read on each use because useAdapter replaces the shared component during a test.
     */
    private val component get() = OutboxSyncModule.outboxSyncComponent
    /**
     * Null in tests that never start a backend, such as the one where the backend is down, so
     * tearDown stops it only if present.
     */
    private var backend: MailBackendStub? = null

    @Before
    fun setUp() = startTestWorkManager()

    @After
    fun tearDown() { backend?.stop(); db.close() }

    /**
     * Each saved mail gets its own body file, whose URI is stored in the outbox row.
     */
    private fun body() = File.createTempFile("body", null, app.filesDir).apply { writeText("Hi") }.toURI().toString()

    /**
     * Mails are always for account 7. The pgp value is appended to the subject and also passed as
     * the PGP type, so a PGP mail's subject becomes, for example, "spgp/mime".
     */
    private fun save(to: String = "a@x.org", pgp: String = "") = io {
        component.outboxRepo.saveMail(
            OutboxMailRepresentation(0, 7, Date(), PENDING, body(), "s$pgp", "Me", "m@x.org", "", to, "", "", NORMAL, false, false, null, null, false, pgp),
            emptyList()
        )
    }

    private fun rows() = io { db.outboxDao().getAllMails(7) }
    private val wm get() = WorkManager.getInstance(app)
    /**
     * Unique work names end in the account id, for example
     * "OutboxSyncWorkerNoNetworkConstraint.7".
     */
    private fun infos(name: String) = wm.getWorkInfosForUniqueWork("$name.7").get()
    /**
     * Tracker events are read back from the log tag "Tracker".
     */
    private fun tracked() = ShadowLog.getLogsForTag("Tracker").map { it.msg }
    private fun enqueues() = tracked().count { "mail_send_enqueue" in it }
    private fun notifications() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.size
    /**
     * Both conditions are needed: the work can finish before the adapter's refreshing flag is
     * cleared, and runs guards against looking at an earlier, already-finished run.
     */
    private fun finished(runs: Int) = infos(NO_NET).run { size == runs && all { it.state.isFinished } } &&
        !app.outboxSyncModuleAdapter.isOutboxRefreshing(7)

    private fun sync(runs: Int = 1) {
        component.outboxSyncWorkerEnqueuer.enqueue(7)
        // enqueues() counts every enqueue since the test began, so the second sync in a test waits
        // for 2.
        waitUntil { enqueues() == runs && finished(runs) }
    }

    private fun useAdapter(a: OutboxSyncModuleAdapter) {
        // Replaces the global component so the worker and enqueuer are built with the given
        // adapter.
        OutboxSyncModule.outboxSyncComponent = DaggerOutboxSyncComponent.builder().outboxSyncInjectionModule(module(a)).build()
    }

    @Test
    fun refusedMailBecomesVisibleDraftUnlessPgp() {
        backend = startBackend()
        // "nobody" contains no valid address, so the backend refuses both mails.
        save(to = "nobody")
        save(to = "nobody", pgp = "pgp/mime")
        sync()
        val drafts = (1L..2).mapNotNull { app.draftRepo.getDraft(it)?.draftRepresentation?.run { Triple(subject, body, isHidden) } }
        // Only the plain mail comes back, as a visible draft with subject "s" and the body file's
        // text; the PGP mail leaves no draft.
        assertEquals(listOf(Triple("s", "Hi", false)), drafts)
        // Both outbox rows are gone, and one notification is posted per refused mail.
        assertEquals(listOf(0, 2), listOf(rows().size, notifications()))
    }

    @Test
    fun backendDownLeavesErrorAndRetriesUnderNetworkConstraint() {
        // No backend is started, so the send fails.
        save()
        sync()
        assertEquals(listOf(ERROR), rows().map { it.outboxSyncState })
        assertEquals(1, notifications())
        waitUntil { infos(NET).isNotEmpty() }
        val retry = infos(NET).single()
        // The retry is queued under NET and waits for a connected network.
        assertEquals(ENQUEUED to NetworkType.CONNECTED, retry.state to retry.constraints.requiredNetworkType)
        save()
        WorkManagerTestInitHelper.getTestDriver(app)!!.setAllConstraintsMet(retry.id)
        // After the constraint is met the retry runs once and is queued again, and the second
        // saved mail also ends in ERROR.
        waitUntil { infos(NET).single().run { state == ENQUEUED && runAttemptCount == 1 } }
        assertEquals(listOf(ERROR, ERROR), rows().map { it.outboxSyncState })
    }

    @Test
    fun serverSideStatusIsStoredAsEnhancedStatus() {
        // A quota of 1: the first mail is accepted, and the second gets the backend's
        // SEND_QUOTA_EXCEEDED status.
        backend = startBackend(1)
        save()
        save()
        sync()
        assertEquals(1, backend!!.receivedMails.size)
        // Only the refused mail remains, with the server status kept as its enhanced status
        // message.
        assertEquals(listOf(ERROR to "SEND_QUOTA_EXCEEDED"), rows().map { it.outboxSyncState to it.enhancedStatusMessage })
    }

    @Test
    fun unexpectedExceptionIsReportedAndTracked() {
        var crash: Throwable? = null
        useAdapter(object : OutboxSyncModuleAdapter by app.outboxSyncModuleAdapter {
            override fun reportHandledCrash(throwable: Throwable) { crash = throwable }
            // Failing at this call triggers the crash path. No backend is started in this test.
            override fun deleteHiddenDrafts(accountId: Long) { throw IllegalStateException() }
        })
        save()
        sync()
        // The reported crash wraps the original exception in an OutboxSyncException.
        assertTrue(crash is OutboxSyncException && crash!!.cause is IllegalStateException)
        assertTrue(Regex("account 7: mail_send_exception .+&errtype=IllegalStateException").matches(tracked().last()))
        // After an unexpected exception the work ends as FAILED rather than retrying.
        assertEquals(FAILED, infos(NO_NET).single().state)
    }

    @Test
    fun oldOutboxIsMovedOncePerAccount() {
        backend = startBackend()
        // Accounts 7 and 8 each get an outbox folder holding one old mail.
        val folders = listOf(7L, 8L).map { io { app.mailDatabase.folderDao().insertFolder(FolderEntity(0, it, FolderEntity.TYPE_OUTBOX, "o")) } }
        val old = { folder: Long -> io { app.mailDatabase.mailListDao().insertMail(MailListEntity(0, folder, 1, body(), "old", "", "", null, "a@x.org", null, null, null, false, null)) } }
        folders.forEach { old(it) }
        sync()
        // Syncing account 7 sends only its own old mail.
        assertEquals("old", backend!!.receivedMails.single().subject)
        old(folders[0])
        sync(2)
        // A second old mail added after the first move is not sent, so the move runs once per
        // account and this mail stays in the mail database.
        assertEquals(1, backend!!.receivedMails.size)
        assertEquals(1, io { component.outboxRepo.getMailDbOutboxMails(7) }.size)
        component.outboxSyncWorkerEnqueuer.enqueue(8)
        waitUntil { backend!!.receivedMails.size == 2 && !app.outboxSyncModuleAdapter.isOutboxRefreshing(8) }
        // Account 8 is moved on its own first sync.
        assertEquals(8L, backend!!.receivedMails.last().accountId)
    }

    @Test
    fun enqueueCancelsQueuedWorkUnlessOneIsRunning() {
        val release = CountDownLatch(1)
        useAdapter(object : OutboxSyncModuleAdapter by app.outboxSyncModuleAdapter {
            // Blocks the first run at the point where it marks the outbox as refreshing, so it
            // stays RUNNING until the latch opens.
            override fun setOutboxIsRefreshing(accountId: Long, isRefreshing: Boolean) { if (isRefreshing) release.await() }
        })
        // A one-day delay keeps this NET work queued, so enqueue must deal with work that is
        // queued but not running.
        val queued = OneTimeWorkRequestBuilder<OutboxSyncWorker>().setInitialDelay(java.time.Duration.ofDays(1)).build()
        wm.enqueueUniqueWork("$NET.7", ExistingWorkPolicy.KEEP, queued).result.get()
        // refresh reports false while it starts a NO_NET run.
        assertFalse(OutboxRefresher(component.outboxSyncWorkerEnqueuer, 7).refresh())
        waitUntil { infos(NO_NET).any { it.state == RUNNING } }
        // This enqueue happens while the first NO_NET run is still blocked.
        component.outboxSyncWorkerEnqueuer.enqueue(7)
        waitUntil { enqueues() == 2 }
        release.countDown()
        waitUntil { finished(2) }
        assertEquals(CANCELLED, infos(NET).single().state)
        // The second enqueue added a run instead of replacing the running one, and both succeed
        // once released, while the delayed NET work was cancelled.
        assertEquals(listOf(SUCCEEDED, SUCCEEDED), infos(NO_NET).map { it.state })
    }

    private companion object {
        const val NET = "OutboxSyncWorker"
        const val NO_NET = "${NET}NoNetworkConstraint"
    }
}
