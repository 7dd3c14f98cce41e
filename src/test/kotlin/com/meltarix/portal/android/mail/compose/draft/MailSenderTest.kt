/*
 * Checks the two send paths of app.mailSender against a backend on localhost. sendMail first emits
 * a MailSendingStartedEvent and keeps the mail as a hidden draft for MailSender.UNDO_DURATION
 * before the backend gets it. sendPgpMail goes out at once, with no draft and no started event.
 * Each test starts the test WorkManager and the backend, then collects every dispatched event for
 * account 7 into events, which the assertions read while the send carries on in the background.
 */
package com.meltarix.portal.android.mail.compose.draft

import com.meltarix.portal.android.mail.compose.data.ComposeIdentity
import com.meltarix.portal.android.mail.compose.data.ComposeMailData
import com.meltarix.portal.android.mail.compose.data.ComposeMailRepresentation
import com.meltarix.portal.android.mail.compose.data.attachment.AttachmentSource
import com.meltarix.portal.android.mail.compose.data.attachment.ComposeAttachmentRepresentation
import com.meltarix.portal.android.mail.outboxsync.OutboxSyncModule
import com.meltarix.portal.android.mail.outboxsync.event.MailSendingEvent
import com.meltarix.portal.android.mail.outboxsync.event.MailSendingStartedEvent
import com.meltarix.portal.android.mail.outboxsync.event.MailSentEvent
import com.meltarix.portal.app
import com.meltarix.portal.io
import com.meltarix.portal.startBackend
import com.meltarix.portal.startTestWorkManager
import com.meltarix.portal.stubs.MailBackendStub
import com.meltarix.portal.waitUntil
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MailSenderTest {

    private lateinit var backend: MailBackendStub
    /**
     * The dispatcher listener appends here while the test reads the list and polls it with
     * waitUntil, so a list that tolerates concurrent appends and reads is used.
     */
    private val events = CopyOnWriteArrayList<MailSendingEvent>()

    @Before
    fun setUp() {
        startTestWorkManager()
        backend = startBackend()
        OutboxSyncModule.outboxSyncComponent.mailSendingEventDispatcher.apply {
            // The dispatcher passes on only events of its current account, or those flagged for
            // any account (see MailListTest.eventDispatcher), so this must match the account 7
            // that compose uses.
            setAccountId(7)
            addListener { events += it }
        }
    }

    @After
    fun tearDown() = backend.stop()

    /**
     * Every test mail is for account 7 with the same sender, recipient and body, so the assertions
     * can compare against fixed values and only the subject varies.
     */
    private fun compose(subject: String) = ComposeMailRepresentation(
        ComposeMailData(7, fromIdentity = ComposeIdentity("me@example.org", "Me"), to = "you@example.org", subject = subject, body = "Hi there")
    )

    /** Also the README's start: prints what the backend received. */
    @Test
    fun sendMail() {
        // The attachment is a real file under filesDir, because the test later checks that a
        // successful send deletes it.
        val file = File(app.filesDir, "attachments/note.txt").apply { parentFile!!.mkdirs(); writeText("note") }
        // The size 4 matches the four characters written to the file.
        val attachment = ComposeAttachmentRepresentation("note.txt", file.toURI().toString(), 4, "text/plain", AttachmentSource.LOCAL_FILESYSTEM)
        val sentAt = System.currentTimeMillis()

        io { app.mailSender.sendMail(compose("Hello"), listOf(attachment)) }

        // Right after sendMail returns there is exactly one event, the started one; the sent event
        // comes only after the undo delay.
        val started = events.single() as MailSendingStartedEvent
        assertEquals(MailSender.UNDO_DURATION, started.undoDuration)
        // During the undo window the mail exists as a draft that is hidden, found by the draft id
        // the event carries.
        assertTrue(app.draftRepo.getDraft(started.draftMailId)!!.draftRepresentation.isHidden)
        waitUntil { backend.receivedMails.isNotEmpty() }
        // Shows that the backend did not receive the mail before the full undo duration had passed
        // since the call.
        assertTrue(System.currentTimeMillis() - sentAt >= MailSender.UNDO_DURATION.inWholeMilliseconds)
        val mail = backend.receivedMails.single()
        println("Mail backend received for account ${mail.accountId}: to=${mail.to}, subject=${mail.subject}, body=${mail.body}, attachments=${mail.json.getJSONArray("attachments")}")
        assertEquals(listOf("you@example.org", "Hello", "Hi there"), listOf(mail.to, mail.subject, mail.body))
        assertEquals("note.txt", mail.json.getJSONArray("attachments").getJSONObject(0).getString("name"))
        waitUntil { events.any { it is MailSentEvent && it.isSuccess } }
        // The attachment file is removed once the send has succeeded.
        assertTrue(!file.exists())
        // The sync deletes the account's hidden drafts after the event.
        waitUntil { app.draftRepo.getDraft(started.draftMailId) == null }
    }

    /** No undo: no draft or started event, and sent at once. */
    @Test
    fun sendPgpMail() {
        val pgp = File(app.filesDir, "mail.asc").apply { writeText("-----BEGIN PGP MESSAGE-----") }
        val sentAt = System.currentTimeMillis()

        io { app.mailSender.sendPgpMail(pgp.toURI(), compose("Secret")) }

        // The first draft id would be 1, so a null here means no draft was written for the PGP
        // mail.
        assertNull(app.draftRepo.getDraft(1))
        waitUntil { backend.receivedMails.isNotEmpty() }
        // The PGP path does not wait for the undo delay, so the mail arrives well inside it.
        assertTrue(System.currentTimeMillis() - sentAt < MailSender.UNDO_DURATION.inWholeMilliseconds)
        val mail = backend.receivedMails.single()
        // The body the backend gets is the armored file's text, and the request is marked with the
        // pgp-encrypted type.
        assertEquals(listOf("Secret", pgp.readText(), "application/pgp-encrypted"), listOf(mail.subject, mail.body, mail.json.getString("pgpType")))
        assertTrue(events.none { it is MailSendingStartedEvent })
    }
}
