package com.meltarix.portal.ui.maillist.moduleconnector.outbox

import com.meltarix.portal.android.mail.outboxsync.OutboxSyncWorker
import com.meltarix.portal.helper.refresh.MailRefresher

/**
 * Enqueues the work that syncs the mail of the outbox folder.
 */
class OutboxRefresher(
    private val outboxSyncWorkerEnqueuer: OutboxSyncWorker.Enqueuer,
    private val accountId: Long
) : MailRefresher {

    override fun refresh(): Boolean {
        outboxSyncWorkerEnqueuer.enqueue(accountId)
        // Always returns false; the outbox sync is only enqueued here and runs later as background
        // work.
        return false
    }
}
