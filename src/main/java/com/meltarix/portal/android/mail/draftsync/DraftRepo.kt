/*
 * Wraps DraftDao so each call blocks until its work has run on the IO dispatcher, and adds a draft
 * body download from the mail backend. Saving returns the draft with its stored id, which a new
 * draft only gets at this point. Hiding and deleting act within one account, so ids belonging to
 * another account are left alone.
 */
package com.meltarix.portal.android.mail.draftsync

import com.meltarix.portal.android.mail.draftsync.dao.DraftDao
import com.meltarix.portal.android.mail.draftsync.representation.DraftAttachmentRepresentation
import com.meltarix.portal.android.mail.draftsync.representation.DraftRepresentation
import com.meltarix.portal.android.mail.draftsync.representation.DraftWithAttachments
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import timber.log.Timber

/** Calls block the caller and run on Dispatchers.IO, so any thread may make them. */
class DraftRepo(private val draftDao: DraftDao, private val backendUrl: String) {

    /**
     * The copy carries the id persistDraft returns, so a new draft (id 0) comes back with its
     * generated id and the caller's next save updates that row.
     */
    fun persistDraft(draft: DraftRepresentation, attachments: List<DraftAttachmentRepresentation>): DraftRepresentation =
        io { draft.copy(draftId = draftDao.persistDraft(draft, attachments)) }

    fun getDraft(id: Long): DraftWithAttachments? = io { draftDao.getDraft(id) }

    fun setDraftItemHidden(ids: List<Long>, accountId: Long) = io { draftDao.setHidden(ids, accountId, true) }

    fun setDraftItemNotHidden(ids: List<Long>, accountId: Long) = io { draftDao.setHidden(ids, accountId, false) }

    fun deleteHiddenDrafts(accountId: Long) = io { draftDao.deleteHiddenDrafts(accountId) }

    /** A new draft (no id yet) has each attachment matched by uri to its account's latest stored row. */
    fun getUpdatedDraftAttachments(
        draft: DraftRepresentation,
        attachments: List<DraftAttachmentRepresentation>
    ): List<DraftAttachmentRepresentation> = io {
        // A stored draft takes its attachments from the table and ignores the passed list.
        if (draft.draftId != 0L) {
            draftDao.getAttachments(draft.draftId)
        } else {
            // An attachment with no stored match keeps the passed object unchanged.
            attachments.map { draftDao.getLatestAttachment(draft.accountId, it.uri) ?: it }
        }
    }

    /** Fetches from the mail backend the body of a stored draft that has none. */
    fun downloadDraftBody(accountId: Long, draftId: Long) = io {
        val draft = draftDao.getDraft(draftId)?.draftRepresentation
        // Returns early for a missing draft or one whose body is already set, so an existing body
        // is never overwritten.
        if (draft == null || draft.body != null) return@io
        try {
            // The path is appended to backendUrl as is: account 3 and draft 7 give backendUrl
            // followed by "accounts/3/drafts/7/body".
            val connection = URL("${backendUrl}accounts/$accountId/drafts/$draftId/body").openConnection() as HttpURLConnection
            try {
                if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                    // Any status other than 200 leaves the body null, so a later call tries again.
                    draftDao.setBody(draftId, connection.inputStream.bufferedReader().use { it.readText() })
                } else {
                    Timber.w("No body for draft %d: HTTP %d", draftId, connection.responseCode)
                }
            } finally {
                connection.disconnect()
            }
        } catch (e: IOException) {
            // Network failures are logged rather than thrown, and the body stays null.
            Timber.w(e, "Body of draft %d not downloaded", draftId)
        }
    }

    /**
     * runBlocking makes the calling thread wait even when the caller is itself a coroutine.
     */
    private fun <T> io(block: () -> T): T = runBlocking(Dispatchers.IO) { block() }
}
