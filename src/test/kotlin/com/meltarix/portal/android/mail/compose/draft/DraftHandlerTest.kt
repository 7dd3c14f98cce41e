/*
 * Tests the app's draft handler and draft loader under Robolectric, using the draft repository to
 * check what was stored. Helpers build compose data, write real attachment files into filesDir and
 * rewrite stored drafts directly, so each test can set up states the handler would not produce.
 * The loading test also runs the backend stub and stops it in a finally block.
 */
package com.meltarix.portal.android.mail.compose.draft

import com.meltarix.portal.android.database.entities.MailEntity
import com.meltarix.portal.android.mail.compose.data.ComposeIdentity
import com.meltarix.portal.android.mail.compose.data.ComposeMailData
import com.meltarix.portal.android.mail.compose.data.ComposeMailRepresentation
import com.meltarix.portal.android.mail.compose.data.QuotedMail
import com.meltarix.portal.android.mail.compose.data.attachment.AttachmentSource
import com.meltarix.portal.android.mail.compose.data.attachment.ComposeAttachmentRepresentation
import com.meltarix.portal.android.mail.draftsync.enums.DraftSyncState.LOCAL
import com.meltarix.portal.android.mail.draftsync.enums.DraftSyncState.PENDING
import com.meltarix.portal.android.mail.draftsync.enums.DraftSyncState.SYNCED
import com.meltarix.portal.android.mail.draftsync.representation.DraftRepresentation
import com.meltarix.portal.app
import com.meltarix.portal.startBackend
import java.io.File
import java.net.URI
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DraftHandlerTest {

    /**
     * Both are getters, so each use reads the current app's instances.
     */
    private val h get() = app.draftHandler
    private val repo get() = app.draftRepo
    private val me = ComposeIdentity("me@example.org", "Me")

    /**
     * The first value, 7, is the number also passed to loadDraft and the backend stub; the third
     * value is true only for id 0, the unsaved case.
     */
    private fun compose(id: Long = 0) = ComposeMailRepresentation(ComposeMailData(7, id, id == 0L, me, "you@example.org", subject = "S", body = "B"))
    /**
     * Writes a one-line file named and filled with the name, so deletion can be checked on disk.
     */
    private fun att(name: String, src: AttachmentSource = AttachmentSource.LOCAL_FILESYSTEM) =
        ComposeAttachmentRepresentation(name, File(app.filesDir, name).apply { writeText(name) }.toURI().toString(), 1, "text/plain", src)
    /**
     * Loads the stored draft, applies the change and persists it with unchanged attachments; the
     * !! fails the test if the draft is missing.
     */
    private fun rewrite(id: Long, change: (DraftRepresentation) -> DraftRepresentation) =
        repo.getDraft(id)!!.let { repo.persistDraft(change(it.draftRepresentation), it.attachmentRepresentations) }
    /**
     * Whether the attachment's file is still on disk.
     */
    private fun exists(a: ComposeAttachmentRepresentation) = File(URI(a.uri)).exists()

    @Test
    fun saveDraft() {
        // With the quoted mail's flag false, m1 should land in repliedQuotedMailId rather than
        // forwardedQuotedMailId.
        val id = h.saveDraft(compose(), listOf(att("a")), QuotedMail("m1", false, null))
        with(repo.getDraft(id)!!.draftRepresentation) {
            // A normal save is visible and LOCAL.
            assertEquals(listOf(false, LOCAL, "m1", null), listOf(isHidden, draftSyncState, repliedQuotedMailId, forwardedQuotedMailId))
        }
        // Saving a stored draft updates it and replaces its attachments.
        assertEquals(id, h.saveDraft(compose(id), emptyList(), null))
        // The empty list replaces the stored attachment rather than adding to it.
        assertEquals(emptyList<Any>(), repo.getDraft(id)!!.attachmentRepresentations)
    }

    @Test
    fun saveDraftForUndoSend() {
        // The undo-send variant stores the draft hidden, unlike saveDraft.
        val id = h.saveDraftForUndoSend(compose(), emptyList(), null)
        assertTrue(repo.getDraft(id)!!.draftRepresentation.isHidden)
    }

    @Test
    fun isDraftSyncPending() {
        val id = h.saveDraft(compose(), emptyList(), null)
        // A fresh LOCAL draft is not pending, and an unknown id gives false instead of failing.
        assertEquals(listOf(false, false), listOf(h.isDraftSyncPending(id), h.isDraftSyncPending(999)))
        // Setting the state straight in the repository is the only way to reach PENDING here.
        rewrite(id) { it.copy(draftSyncState = PENDING) }
        assertTrue(h.isDraftSyncPending(id))
    }

    @Test
    fun deleteDraft() {
        // One local file and one SMART_DRIVE file, so the test can show which sources are deleted.
        val atts = listOf(att("local"), att("drive", AttachmentSource.SMART_DRIVE))
        // A hidden draft of the same account, used to check it survives the first delete.
        val undo = h.saveDraftForUndoSend(compose(), emptyList(), null)
        // A new draft: no repo calls, so the account's hidden drafts stay; files stay unless asked.
        h.deleteDraft(compose(), atts, false)
        assertNotNull(repo.getDraft(undo))
        assertTrue(exists(atts[0]))
        // Saving makes the next delete go through the repository.
        val id = h.saveDraft(compose(), atts, null)
        // With the flag true, only the local file is deleted and the SMART_DRIVE file stays, which
        // gives false then true below.
        h.deleteDraft(compose(id), atts, true)
        assertNull(repo.getDraft(id))
        assertEquals(listOf(false, true), atts.map(::exists))
    }

    @Test
    fun getUpdatedAttachments() {
        // The stored draft's attachment must equal this value after loading back.
        val a = att("a")
        val id = h.saveDraft(compose(), listOf(a), null)
        // An unsaved draft has no stored attachments, so the result is empty.
        assertEquals(emptyList<Any>(), h.getUpdatedAttachments(compose(), null))
        // A stored draft's attachments come from the repo.
        assertEquals(listOf(a), h.getUpdatedAttachments(compose(id), null))
    }

    /**
     * Mail entity 5 with 7 maps to compose data 7, 5; null fields come out as empty strings and
     * the final true carries over.
     */
    @Test
    fun convertMailEntity() = assertEquals(
        ComposeMailData(7, 5, false, me, "you@example.org", "", "", "", "", true),
        h.convertMailEntity(MailEntity(5, 7, "you@example.org", null, null, null, null, true), me).composeMailData
    )

    /**
     * The first save claims Long.MAX_VALUE as a row id.
     */
    @Test
    fun databaseFailureSurfacesAsDraftPersistenceException() {
        // With the largest row id taken, AUTOINCREMENT refuses new rows: SQLITE_FULL ends the transaction.
        h.saveDraft(compose(Long.MAX_VALUE), emptyList(), null)
        // The second save needs a new row id, and that failure must reach the caller as
        // DraftPersistenceException.
        assertThrows(DraftPersistenceException::class.java) { h.saveDraft(compose(), emptyList(), null) }
    }

    @Test
    fun loadDraft() {
        // The stub listens on the port of mail_backend_url; the finally stops it so the next test
        // can bind that port again.
        val backend = startBackend()
        try {
            // The file written here must come back unchanged as the loaded draft's attachment.
            val a = att("a")
            val id = h.saveDraft(compose(), listOf(a), QuotedMail("m1", true, "file:///quote"))
            // An upper-case address and a null body test identity matching and loading the body
            // from the backend.
            rewrite(id) { it.copy(from = "ME@example.org", body = null, draftSyncState = SYNCED) }
            // This draft keeps its stored body "B".
            val withBody = h.saveDraft(compose(), emptyList(), null)
            // The backend's body is only used when the stored body is null.
            backend.putDraftBody(7, id, "From backend")
            // Since withBody has a stored body, this backend body should be ignored.
            backend.putDraftBody(7, withBody, "Not wanted")
            // Listed first, so matching cannot just take the first identity.
            val other = ComposeIdentity("other@example.org", "Other")
            val loaded = app.draftLoader.loadDraft(7, id, listOf(other, me))
            // The expected result is the original compose data with the backend body, plus the
            // attachment, the quote URI and the SYNCED state.
            assertEquals(DraftRepresentationContainer(compose(id).run { copy(composeMailData.copy(body = "From backend")) }, listOf(a), "file:///quote", SYNCED), loaded)
            // The stored "B" wins over the backend's "Not wanted".
            assertEquals("B", app.draftLoader.loadDraft(7, withBody, listOf(me))!!.composeMailRepresentation.composeMailData.body)
            // An unknown draft id loads as null instead of throwing.
            assertNull(app.draftLoader.loadDraft(7, 999, listOf(me)))
        } finally {
            // Runs even if an assertion fails, so the port is released.
            backend.stop()
        }
    }
}
