/*
 * Exercises the outbox storage layer on the outbox Room database, its DAO queries, guards and
 * transactional inserts. It also covers the repository path that saves a representation and reads
 * it back through RepresentationConverter. Finally it checks how mails left in old outbox folders
 * of the mail database are read out as representation pairs and then cleared. The DAO is used on a
 * database built straight from the injection module, while the repo comes from the shared
 * component, and the tests rely on both seeing the same rows.
 */
package com.meltarix.portal.android.mail.outboxsync

import android.database.sqlite.SQLiteConstraintException
import com.meltarix.portal.android.database.room.entities.AttachmentEntity
import com.meltarix.portal.android.database.room.entities.FolderEntity
import com.meltarix.portal.android.database.room.entities.MailListEntity
import com.meltarix.portal.android.mail.outboxsync.conversion.RepresentationConverter
import com.meltarix.portal.android.mail.outboxsync.di.OutboxSyncInjectionModule
import com.meltarix.portal.android.mail.outboxsync.entities.OutboxAttachment
import com.meltarix.portal.android.mail.outboxsync.entities.OutboxMail
import com.meltarix.portal.android.mail.outboxsync.enums.OutboxAttachmentSourceType.FORWARDED
import com.meltarix.portal.android.mail.outboxsync.enums.OutboxAttachmentSourceType.LOCAL_FILESYSTEM
import com.meltarix.portal.android.mail.outboxsync.enums.OutboxAttachmentSourceType.SMART_DRIVE
import com.meltarix.portal.android.mail.outboxsync.enums.OutboxMailPriority.HIGH
import com.meltarix.portal.android.mail.outboxsync.enums.OutboxMailPriority.NORMAL
import com.meltarix.portal.android.mail.outboxsync.enums.OutboxSyncState
import com.meltarix.portal.android.mail.outboxsync.enums.OutboxSyncState.ERROR
import com.meltarix.portal.android.mail.outboxsync.enums.OutboxSyncState.PENDING
import com.meltarix.portal.android.mail.outboxsync.enums.OutboxSyncState.SENDING
import com.meltarix.portal.android.mail.outboxsync.enums.OutboxSyncState.WAITING_FOR_CONNECTION
import com.meltarix.portal.android.mail.outboxsync.representation.OutboxAttachmentRepresentation
import com.meltarix.portal.android.mail.outboxsync.representation.OutboxMailRepresentation
import com.meltarix.portal.app
import com.meltarix.portal.io
import java.util.Date
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.flow.first
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OutboxStorageTest {

    /**
     * The database comes from calling the module's provider directly, not from the component, and
     * close() shuts it after each test.
     */
    private val db = OutboxSyncInjectionModule(app, app.outboxSyncModuleAdapter, app.tracker, app.mailDatabase).provideOutboxDatabase(app)
    private val dao = db.outboxDao()
    private val conv = RepresentationConverter()
    /**
     * A getter, not a stored value, because OutboxSyncModule.outboxSyncComponent is a var that
     * other tests replace.
     */
    private val repo get() = OutboxSyncModule.outboxSyncComponent.outboxRepo

    @After
    fun close() = db.close()

    /**
     * Id 0 lets each insert pick a fresh id, which insertMail returns. Defaults are account 1,
     * PENDING, sendAfter 0 and date 0, so each test changes only the field it probes.
     */
    private fun mail(acct: Long = 1, state: OutboxSyncState = PENDING, after: Long = 0, date: Long = 0) =
        OutboxMail(0, acct, "s", "Me", "m@x.org", null, "a@x.org", null, null, NORMAL, false, "file:/b", state, Date(date), sendAfter = after)

    /**
     * The mail id here is 0; the test shows that insertMailWithAttachments places the attachments
     * under the newly made mail id instead.
     */
    private fun att(id: Long = 0) = OutboxAttachment(id, 0, "n", "file:/n", null, 1, "t", LOCAL_FILESYSTEM)

    @Test
    fun mailsToBeSentAreDuePendingOrWaitingOfTheAccount() = io {
        val now = System.currentTimeMillis()
        // Due mails for account 1 at time now: PENDING with sendAfter 0, and
        // WAITING_FOR_CONNECTION with sendAfter exactly now, which shows the time bound is
        // inclusive.
        val due = listOf(mail(), mail(state = WAITING_FOR_CONNECTION, after = now)).map(dao::insertMail)
        // Each of these misses one condition: ERROR and SENDING are the wrong states, now + 1 is
        // one millisecond too late, and account 2 is the wrong account.
        listOf(mail(state = ERROR), mail(state = SENDING), mail(after = now + 1), mail(acct = 2)).forEach(dao::insertMail)
        assertEquals(due.toSet(), dao.getMailsToBeSent(1, now).map { it.id }.toSet())
    }

    @Test
    fun guardedAndAccountQueriesUpdatesAndDeletes() = io {
        val (sending, old, other) = listOf(mail(state = SENDING, date = 2), mail(date = 1), mail(acct = 2)).map(dao::insertMail)
        // The mail dated 2 comes before the one dated 1, so getAllMails lists newer dates first.
        assertEquals(listOf(sending, old), dao.getAllMails(1).map { it.id })
        assertEquals(setOf(sending, old), dao.getAllMailsFlow(1).first().map { it.id }.toSet())
        // Unlike the per-account queries, getOutboxUpdates returns all three rows across accounts.
        assertEquals(3, dao.getOutboxUpdates().first().size)
        listOf(sending, old).forEach { dao.updateSyncState(it, ERROR) }
        // The SENDING row keeps its state, so updateSyncState leaves a mail being sent untouched.
        assertEquals(listOf(SENDING, ERROR), dao.getAllMails(1).map { it.outboxSyncState })
        dao.deleteMailsNotCurrentlySendingByIds(setOf(sending, old, other), 1)
        // The SENDING mail survives the delete even though its id is in the set. So does the
        // account 2 mail, because the delete is limited to account 1.
        assertEquals(listOf(sending, other), (1L..2).flatMap { dao.getAllMails(it) }.map { it.id })
        dao.deleteMailById(sending)
        // Account 1's last mail has just been deleted, while account 2 still holds one.
        assertEquals(listOf(false, true), listOf(1L, 2L).map { dao.hasMailsInOutbox(it) })
        dao.deleteMailByAccountId(2)
        // Deleting account 2 removes the last row, so the all-account update query comes back
        // empty.
        assertTrue(dao.getOutboxUpdates().first().isEmpty())
    }

    @Test
    fun attachmentsGoUnderTheNewMailIdInOneTransaction() = io {
        val id = dao.insertMailWithAttachments(mail(), listOf(att(), att()))
        assertEquals(2, db.attachmentDao().getAttachmentsForMail(id).size)
        // Two attachments with the same id 9 break a constraint, and the exception propagates.
        assertThrows(SQLiteConstraintException::class.java) { dao.insertMailWithAttachments(mail(), listOf(att(9), att(9))) }
        // Only the first mail remains, so the failed insert also rolled back its mail row.
        assertEquals(1, dao.getAllMails(1).size)
    }

    @Test
    fun savedMailReadsBackThroughConverter() = io {
        val rep = OutboxMailRepresentation(0, 1, Date(5), PENDING, "file:/b", "s", "Me", "m@x.org", "p", "a@x.org", "c@x.org", "b@x.org", HIGH, true, true, "f", "r", true, "pgp")
        val atts = listOf(OutboxAttachmentRepresentation("n", "smartdrive://n", "t", 3, "text/plain", SMART_DRIVE))
        val start = System.currentTimeMillis()
        // A 10 second delay is passed, which should push sendAfter about 10 s past the save time.
        val id = repo.saveMail(rep, atts, 10.seconds)
        val row = dao.getAllMails(1).single()
        // Every field of the representation survives the round trip except id, which the save
        // assigns.
        assertEquals(rep.copy(id = id), conv.convertOutboxMailToOutboxMailRepresentation(row, true))
        assertEquals(atts, conv.convertOutboxAttachmentsToAttachmentRepresentations(db.attachmentDao().getAttachmentsForMail(id)))
        // sendAfter lies between start + 10000 ms and the current time + 10000 ms, because it is
        // taken from a clock reading made during the save.
        assertTrue(row.sendAfter - start in 10_000..System.currentTimeMillis() - start + 10_000)
    }

    @Test
    fun oldOutboxRowsComeBackAsPairsAndAreCleared() = io {
        val folders = app.mailDatabase.folderDao()
        val mails = app.mailDatabase.mailListDao()
        // Three folders are made: an outbox for account 1, a type 1 folder for account 1 and an
        // outbox for account 2. Only the first should count as account 1's old outbox.
        val (outbox, inbox, other) = listOf(1L to FolderEntity.TYPE_OUTBOX, 1L to 1, 2L to FolderEntity.TYPE_OUTBOX)
            .map { (acct, type) -> folders.insertFolder(FolderEntity(0, acct, type, "f")) }
        val ids = listOf(outbox, inbox, other).map {
            mails.insertMail(MailListEntity(0, it, null, "file:/b", null, "Me", "m@x.org", null, "a@x.org", null, null, 1, true, null))
        }
        // Five URI forms, including a relative path and null, show how each old attachment's
        // source type is chosen.
        val uris = listOf("smartdrive://d", "trinity://f", "../../x", "content://c", null)
        mails.insertAttachments(uris.map { AttachmentEntity(0, ids[0], "n", it, 1, "t") })
        // Of the three mails, only the one in account 1's outbox folder is returned.
        val (rep, atts) = repo.getMailDbOutboxMails(1).single()
        // The expected mail has id 0, the original Date(0) and state PENDING, with empty strings
        // where the old row had no text.
        val expected = OutboxMailRepresentation(0, 1, Date(0), PENDING, "file:/b", "", "Me", "m@x.org", "", "a@x.org", "", "", HIGH, false, true, null, null, true, "")
        assertEquals(expected, rep)
        val types = listOf(SMART_DRIVE, FORWARDED, FORWARDED, LOCAL_FILESYSTEM, LOCAL_FILESYSTEM)
        assertEquals(uris.zip(types).map { (u, t) -> OutboxAttachmentRepresentation("n", u, null, 1, "t", t) }, atts)
        // Cleaning account 1 removes its outbox mail and that mail's attachments.
        repo.cleanMailDbOutbox(1)
        assertTrue(repo.getMailDbOutboxMails(1).isEmpty() && mails.getAttachments(ids[0]).isEmpty())
        // The mail in account 1's type 1 folder and account 2's outbox mail are both still there.
        assertEquals(listOf(1, 1), listOf(mails.getMailsInFolderOfType(1, 1), repo.getMailDbOutboxMails(2)).map { it.size })
    }
}
