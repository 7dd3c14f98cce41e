/*
 * Room DAO for the draft and draft_attachment tables. persistDraft is the write path: in one
 * transaction it upserts the draft and replaces its attachment rows, so readers never see a draft
 * with only some of its attachments. Hidden drafts stay in the table until deleteHiddenDrafts
 * removes them, and their attachments go with them through the cascade.
 */
package com.meltarix.portal.android.mail.draftsync.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Upsert
import com.meltarix.portal.android.mail.draftsync.representation.DraftAttachmentRepresentation
import com.meltarix.portal.android.mail.draftsync.representation.DraftRepresentation
import com.meltarix.portal.android.mail.draftsync.representation.DraftWithAttachments

@Dao
abstract class DraftDao {

    @Upsert
    abstract fun upsertDraft(draft: DraftRepresentation): Long

    @Insert
    abstract fun insertAttachments(attachments: List<DraftAttachmentRepresentation>)

    @Query("DELETE FROM draft_attachment WHERE draftId = :draftId")
    abstract fun deleteAttachments(draftId: Long)

    /** Inserts (draftId 0) or updates the draft, replaces its attachments and returns its id. */
    @Transaction
    open fun persistDraft(draft: DraftRepresentation, attachments: List<DraftAttachmentRepresentation>): Long {
        val rowId = upsertDraft(draft)
        // Only a new draft takes the generated row id; an existing draft keeps its own id, so
        // upsert's return value is not relied on for updates.
        val draftId = if (draft.draftId == 0L) rowId else draft.draftId
        deleteAttachments(draftId)
        // Resetting id to 0 lets Room assign fresh keys, and overwriting draftId points the
        // attachments of a new draft at its generated id.
        insertAttachments(attachments.map { it.copy(id = 0, draftId = draftId) })
        return draftId
    }

    /**
     * The transaction makes the draft row and its relation query for attachments read the same
     * state.
     */
    @Transaction
    @Query("SELECT * FROM draft WHERE draftId = :draftId")
    abstract fun getDraft(draftId: Long): DraftWithAttachments?

    @Query("SELECT * FROM draft_attachment WHERE draftId = :draftId")
    abstract fun getAttachments(draftId: Long): List<DraftAttachmentRepresentation>

    @Query(
        "SELECT a.* FROM draft_attachment a JOIN draft d ON a.draftId = d.draftId " +
            "WHERE d.accountId = :accountId AND a.uri = :uri ORDER BY a.id DESC LIMIT 1"
    )
    /**
     * Picks the row with the highest attachment id among all the account's drafts, and returns
     * null if the uri was never stored.
     */
    abstract fun getLatestAttachment(accountId: Long, uri: String): DraftAttachmentRepresentation?

    @Query("UPDATE draft SET isHidden = :hidden WHERE accountId = :accountId AND draftId IN (:ids)")
    abstract fun setHidden(ids: List<Long>, accountId: Long, hidden: Boolean)

    @Query("DELETE FROM draft WHERE accountId = :accountId AND isHidden = 1")
    abstract fun deleteHiddenDrafts(accountId: Long)

    @Query("UPDATE draft SET body = :body WHERE draftId = :draftId")
    abstract fun setBody(draftId: Long, body: String)
}
