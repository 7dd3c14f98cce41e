/*
 * Reverses a pending send by deleting the outbox mail, unhiding its draft and converting that
 * draft into a MailListMailItem. The item is placed under the folder id that folderDao returns for
 * the draft's account and 1.
 */
package com.meltarix.portal.mail.maillist.usecase

import com.meltarix.portal.android.database.room.dao.FolderDao
import com.meltarix.portal.android.mail.draftsync.DraftRepo
import com.meltarix.portal.android.mail.outboxsync.OutboxRepo
import com.meltarix.portal.mail.maillist.data.MailListMailItem
import com.meltarix.portal.mail.maillist.ui.converter.DraftItemConverter

import dagger.Reusable

import javax.inject.Inject

@Reusable
class UndoSendUseCase @Inject constructor(
    private val outboxRepo: OutboxRepo,
    private val draftRepo: DraftRepo,
    private val draftItemConverter: DraftItemConverter,
    private val folderDao: FolderDao,
) {
    /**
     * The order of steps matters. The outbox mail is deleted before the draft is looked up, so a
     * missing draft returns null after that mail is already gone. The !! throws if no folder id is
     * found, and first() throws if the converter returns an empty list.
     */
    suspend fun undoSend(outboxMailId: Long, draftId: Long): MailListMailItem? {
        outboxRepo.deleteMailById(outboxMailId)
        val draftRep = draftRepo.getDraft(draftId) ?: return null
        val accountId = draftRep.draftRepresentation.accountId
        val inboxId = folderDao.getFolderId(accountId, 1)!!
        draftRepo.setDraftItemNotHidden(listOf(draftId), accountId)

        return draftItemConverter.convertDraftWithRevisionsToMailItem(
            listOf(draftRep.draftRepresentation),
            inboxId
        ).first()
    }
}
