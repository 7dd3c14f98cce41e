/*
 * Room access to the `outbox` table. It covers inserting mails and attachments, deleting by
 * account or id, updating sync state, and reading the mails for listing, observing and sending.
 * Rows in state SENDING are shielded from the bulk id delete and from the two-argument state
 * update.
 */
package com.meltarix.portal.android.mail.outboxsync.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import com.meltarix.portal.android.mail.outboxsync.entities.OutboxAttachment
import com.meltarix.portal.android.mail.outboxsync.entities.OutboxMail
import com.meltarix.portal.android.mail.outboxsync.enums.OutboxSyncState
import kotlinx.coroutines.flow.Flow

/**
 * The room data access object for the outbox.
 */
@JvmSuppressWildcards
@Dao
interface OutboxDao {

    @Insert
    fun insertAttachments(attachmentList: List<OutboxAttachment>)

    @Insert
    fun insertMail(mail: OutboxMail): Long

    @Query("DELETE FROM outbox WHERE account_id = :accountId")
    fun deleteMailByAccountId(accountId: Long)

    /**
     * Suspends for use from coroutines. `deleteMailByIdBlocking` runs the same statement on the
     * calling thread.
     */
    @Query("DELETE FROM outbox WHERE id = :id")
    suspend fun deleteMailById(id: Long)

    @Query("DELETE FROM outbox WHERE id = :id")
    fun deleteMailByIdBlocking(id: Long)

    /**
     * Deletes only the given ids that belong to `accountId` and are not SENDING. Ids that match no
     * row are ignored without error.
     */
    @Query("DELETE FROM outbox WHERE id IN (:ids) AND outbox_sync_state != 'SENDING' AND account_id = :accountId")
    fun deleteMailsNotCurrentlySendingByIds(ids: Set<Long>, accountId: Long)

    /**
     * Does nothing while the row is SENDING. The overload below has no such guard and also writes
     * `enhanced_status`.
     */
    @Query(
        "UPDATE outbox " +
            "SET outbox_sync_state = :mailSyncState" +
            " WHERE id = :id AND outbox_sync_state != 'SENDING'"
    )
    fun updateSyncState(id: Long, mailSyncState: OutboxSyncState)

    @Query("UPDATE outbox SET outbox_sync_state = :mailSyncState, enhanced_status = :enhancedStatus WHERE id = :id")
    fun updateSyncState(id: Long, mailSyncState: OutboxSyncState, enhancedStatus: String)

    /**
     * Newest first by `create_date`. The flow variant below has no ORDER BY, so its order is not
     * fixed.
     */
    @Query("SELECT * FROM outbox WHERE account_id = :accountId ORDER BY create_date DESC")
    fun getAllMails(accountId: Long): List<OutboxMail>

    @Query("SELECT * FROM outbox WHERE account_id = :accountId")
    fun getAllMailsFlow(accountId: Long): Flow<List<OutboxMail>>

    /**
     * A mail is due once `send_after` is at or before the given time and its state is PENDING or
     * WAITING_FOR_CONNECTION.
     */
    @Query(
        "SELECT * FROM outbox " +
            "WHERE send_after <= :currentTimeInMillis " +
            "AND account_id = :accountId " +
            "AND (outbox_sync_state = 'PENDING' OR outbox_sync_state = 'WAITING_FOR_CONNECTION')"
    )
    fun getMailsToBeSent(
        accountId: Long,
        currentTimeInMillis: Long
    ): List<OutboxMail>

    @Query("SELECT * FROM outbox")
    fun getOutboxUpdates(): Flow<List<OutboxMail>>

    @Query("SELECT EXISTS(SELECT 1 FROM outbox WHERE account_id = :accountId)")
    suspend fun hasMailsInOutbox(accountId: Long): Boolean

    /**
     * Runs in one transaction, so the mail and its attachments are stored together or not at all.
     * Every attachment's `mailId` is replaced with the generated row id before insert.
     */
    @Transaction
    fun insertMailWithAttachments(outboxMail: OutboxMail, attachments: List<OutboxAttachment>): Long {
        val mailId = insertMail(outboxMail)
        insertAttachments(attachments.map { it.copy(mailId = mailId) })
        return mailId
    }
}
