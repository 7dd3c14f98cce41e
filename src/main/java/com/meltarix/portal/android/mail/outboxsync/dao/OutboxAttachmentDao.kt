/*
 * Room query for the outbox attachment rows of one mail id; an id with no rows yields an empty
 * list.
 */
package com.meltarix.portal.android.mail.outboxsync.dao

import androidx.room.Dao
import androidx.room.Query
import com.meltarix.portal.android.mail.outboxsync.entities.OutboxAttachment

@Dao
interface OutboxAttachmentDao {

    @Query("SELECT * FROM outbox_attachment WHERE mail_id = :mailId")
    fun getAttachmentsForMail(mailId: Long): List<OutboxAttachment>
}
