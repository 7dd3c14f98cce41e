/*
 * Covers the mail list side of sending. It checks that the view model factory gets all its
 * injected fields and that the undo-send use case turns a pending outbox mail back into a visible
 * draft list item. It also checks the account filter of the shared event dispatcher and how
 * FragmentsSharedViewModel's LiveData delivers sending events and account changes. Several tests
 * register listeners on the one dispatcher of the shared outbox component and set its account id.
 */
package com.meltarix.portal.mail.maillist

import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.work.WorkManager
import com.meltarix.portal.android.database.room.entities.FolderEntity
import com.meltarix.portal.android.mail.compose.data.ComposeIdentity
import com.meltarix.portal.android.mail.compose.data.ComposeMailData
import com.meltarix.portal.android.mail.compose.data.ComposeMailRepresentation
import com.meltarix.portal.android.mail.outboxsync.OutboxSyncModule
import com.meltarix.portal.android.mail.outboxsync.event.MailSendingEvent
import com.meltarix.portal.android.mail.outboxsync.event.MailSendingStartedEvent
import com.meltarix.portal.app
import com.meltarix.portal.io
import com.meltarix.portal.mail.maillist.data.MailListMailItem
import com.meltarix.portal.mail.maillist.view.FragmentsSharedViewModel
import com.meltarix.portal.mail.maillist.view.MailListFragmentViewModelFactory
import com.meltarix.portal.model.Folder
import com.meltarix.portal.startBackend
import com.meltarix.portal.startTestWorkManager
import com.meltarix.portal.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MailListTest {

    /**
     * A getter because the component holding the dispatcher is a var that other tests replace.
     */
    private val dispatcher get() = OutboxSyncModule.outboxSyncComponent.mailSendingEventDispatcher
    private fun factory() = MailListFragmentViewModelFactory().also { app.mailListComponent.inject(it) }
    /**
     * LiveData values posted to the main thread arrive only when the Robolectric main looper is
     * idled.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun injectFillsAllFields() = with(factory()) {
        // Reading a lateinit field that was not injected throws.
        listOf(mailListRepo, inboxAdsRepository, contactBadgeHelper, endlessScrollDecider, mailListModuleAdapter, coCosConfigModuleAdapter,
            timeProvider, programmaticInboxAdLoaderWrapper, notificationCanceler, oneInboxHeaderStateRepository, collectMailListUseCase, featureManagerModuleAdapter,
            undoSendUseCase)
        assertSame(app, context)
        assertSame(app.tracker, trackerHelper)
    }

    @Test
    fun undoSend() {
        startTestWorkManager()
        val backend = startBackend()
        try {
            val started = mutableListOf<MailSendingStartedEvent>()
            // Account -100 lets events of every account through (see eventDispatcher), so both
            // sends below are captured.
            dispatcher.apply { setAccountId(-100); addListener { if (it is MailSendingStartedEvent) started += it } }
            // Of the three folders created, only the last is kept, account 7's type 1 folder,
            // which the undone item must name as its folder.
            val inbox = io { listOf(7L to 5, 8L to 1, 7L to 1).map { (a, t) -> app.mailDatabase.folderDao().insertFolder(FolderEntity(accountId = a, type = t, name = "")) }.last() }
            val me = ComposeIdentity("me@example.org", "Me")
            // One send per account, so the started events arrive in order: a for account 7, b for
            // account 8.
            io { listOf(7L, 8L).forEach { app.mailSender.sendMail(ComposeMailRepresentation(ComposeMailData(it, fromIdentity = me, to = "you@example.org", subject = "Hello", body = "Hi\nthere")), emptyList()) } }
            val (a, b) = started
            val useCase = factory().undoSendUseCase
            val item = io { useCase.undoSend(a.outboxMailId, a.draftMailId) }
            // The item's body "Hi there" is the mail body with its line break turned into a space.
            // The date is taken from the item itself because it is not fixed.
            assertEquals(MailListMailItem(a.draftMailId, 7, inbox, "Hello", "you@example.org", "Hi there", item!!.date, true), item)
            assertFalse(app.draftRepo.getDraft(a.draftMailId)!!.draftRepresentation.isHidden)
            // An unknown draft gives null, but its outbox mail is deleted all the same.
            assertNull(io { useCase.undoSend(b.outboxMailId, 999) })
            // Waits for both accounts' sync runs to finish, so the empty check below cannot pass
            // just because the sends have not happened yet.
            waitUntil {
                (7..8).all { WorkManager.getInstance(app).getWorkInfosForUniqueWork("OutboxSyncWorkerNoNetworkConstraint.$it").get().run { isNotEmpty() && all { w -> w.state.isFinished } } }
            }
            // Both outbox mails were removed by undoSend before any sync could send them.
            assertEquals(emptyList<Any>(), backend.receivedMails)
        } finally {
            backend.stop()
        }
    }

    @Test
    fun eventDispatcher() {
        val got = mutableListOf<MailSendingEvent>()
        // Events for accounts 7 and 8 with a false flag. The third event sets the flag to true,
        // which lets it through whatever account is current.
        val own = MailSendingEvent(7, 0, false)
        val other = MailSendingEvent(8, 0, false)
        val anyAccount = MailSendingEvent(8, 0, true)
        dispatcher.run {
            addListener { got += it }
            setAccountId(7)
            listOf(own, other, anyAccount).forEach { dispatch(it) }
            // Account -100 passes events of every account, so other is delivered this time.
            setAccountId(-100)
            dispatch(other)
            // A failing listener does not keep the first listener from getting the event; the
            // failure is tracked under the dispatcher's account instead.
            addListener { error("listener failed") }
            setAccountId(7)
            dispatch(own)
        }
        // Traced: with account 7, own and anyAccount pass and other is dropped; with -100, other
        // passes; with 7 again, own passes despite the throwing listener.
        assertEquals(listOf(own, anyAccount, other, own), got)
        assertTrue(ShadowLog.getLogsForTag("Tracker").any { "account 7: mail_send_dispatcher_exception" in it.msg })
    }

    @Test
    fun fragmentsSharedViewModel() {
        val vm = FragmentsSharedViewModel()
        val owner = object : LifecycleOwner {
            override val lifecycle = LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED }
        }
        val got = mutableListOf<Any>()
        // Two observers are registered, yet each sending event shows up in got only once, so an
        // event reaches just one observer.
        repeat(2) { vm.mailSendingEventLiveData.observe(owner) { got += it } }
        vm.accountIdLiveData.observe(owner) { got += it }
        dispatcher.apply { setAccountId(7); addListener(vm::onMailSentEvent) }
        // The second argument, 0 and 1, makes the two events differ.
        val events = List(2) { MailSendingEvent(7, it, false) }
        events.forEach { dispatcher.dispatch(it); idle() }
        val folder = Folder()
        vm.onAccountChange(7, folder)
        vm.onPPPVisible()
        // onPPPVisible sets isUppLayerVisible.
        assertTrue(vm.isUppLayerVisible)
        idle()
        // Late observers: the account and folder are kept, sending events are not replayed.
        vm.mailSendingEventLiveData.observe(owner) { got += it }
        vm.accountIdLiveData.observe(owner) { got += it }
        // The account and folder pair reaches the first observer after idle and is replayed to the
        // late one, giving two pairs. The late event observer gets no earlier event.
        assertEquals(events + List(2) { 7L to folder }, got)
    }
}
