/*
 * Gives the outbox sync one place to reach two stores: the outbox tables behind OutboxDao, and the
 * outbox folder of the mail database. saveMail converts the representations with
 * RepresentationConverter and hands both to a single DAO insert. getMailDbOutboxMails reads one
 * account's mails from the mail database's outbox folder, pairing each with its attachments.
 * cleanMailDbOutbox deletes that folder's mails and leaves the outbox store untouched.
 */
package com.meltarix.portal.android.mail.outboxsync

import com.meltarix.portal.android.database.room.MailDatabase
import com.meltarix.portal.android.database.room.entities.FolderEntity
import com.meltarix.portal.android.mail.outboxsync.conversion.RepresentationConverter
import com.meltarix.portal.android.mail.outboxsync.dao.OutboxDao
import com.meltarix.portal.android.mail.outboxsync.representation.OutboxAttachmentRepresentation
import com.meltarix.portal.android.mail.outboxsync.representation.OutboxMailRepresentation
import dagger.Reusable
import javax.inject.Inject
import kotlin.time.Duration

/**
 * The outbox store, and the old outbox: the mails in the mail database's outbox folder.
 */
@Reusable
class OutboxRepo @Inject constructor(
    private val outboxDao: OutboxDao,
    private val representationConverter: RepresentationConverter,
    private val mailDatabase: MailDatabase
) {

    /** Stores the mail as PENDING, due after [sendAfterDelta] (at once when null); returns its id. */
    fun saveMail(
        representation: OutboxMailRepresentation,
        attachments: List<OutboxAttachmentRepresentation>,
        sendAfterDelta: Duration? = null
    ): Long = outboxDao.insertMailWithAttachments(
        representationConverter.convertOutboxMailRepresentationToOutboxMail(representation, sendAfterDelta),
        representationConverter.convertAttachmentRepresentationsToOutboxAttachments(attachments)
    )

    /**
     * The cascading foreign key on outbox_attachment also removes the attachment rows of the
     * deleted mail.
     */
    suspend fun deleteMailById(id: Long) = outboxDao.deleteMailById(id)

    /**
     * This is not a suspend function and it queries blocking, so call it off the main thread,
     * where Room refuses queries. An empty folder yields an empty list.
     */
    fun getMailDbOutboxMails(accountId: Long): List<Pair<OutboxMailRepresentation, List<OutboxAttachmentRepresentation>>> {
        val dao = mailDatabase.mailListDao()
        // Runs one attachment query per mail, so three outbox mails cost one folder query plus
        // three attachment queries.
        return dao.getMailsInFolderOfType(accountId, FolderEntity.TYPE_OUTBOX).map { mail ->
            representationConverter.convertMailEntityToOutboxMailRepresentation(accountId, mail) to
                dao.getAttachments(mail.id).map(representationConverter::convertAttachmentEntityToOutboxAttachmentRepresentation)
        }
    }

    /**
     * Clears only the mail database's outbox folder of this account; rows saved through saveMail
     * stay.
     */
    fun cleanMailDbOutbox(accountId: Long) = mailDatabase.mailListDao().deleteMailsInFolderOfType(accountId, FolderEntity.TYPE_OUTBOX)
}
