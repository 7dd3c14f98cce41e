package com.meltarix.portal.android.database.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.meltarix.portal.android.database.room.entities.AttachmentEntity
import com.meltarix.portal.android.database.room.entities.MailListEntity

/** The mails of an account's folder of a given type, with their attachments. */
@Dao
interface MailListDao {

    @Insert
    fun insertMail(mail: MailListEntity): Long

    @Insert
    fun insertAttachments(attachments: List<AttachmentEntity>)

    @Query("SELECT * FROM mail_list WHERE folder_id IN (SELECT id FROM folder WHERE account_id = :accountId AND type = :type)")
    fun getMailsInFolderOfType(accountId: Long, type: Int): List<MailListEntity>

    @Query("SELECT * FROM attachment WHERE mail_id = :mailId")
    fun getAttachments(mailId: Long): List<AttachmentEntity>

    /** The mails' attachments go with them (foreign key cascade). */
    @Query("DELETE FROM mail_list WHERE folder_id IN (SELECT id FROM folder WHERE account_id = :accountId AND type = :type)")
    fun deleteMailsInFolderOfType(accountId: Long, type: Int)
}
