package com.meltarix.portal.android.mail.outboxsync

import com.meltarix.portal.android.mail.outboxsync.representation.OutboxAttachmentRepresentation
import com.meltarix.portal.android.mail.outboxsync.representation.OutboxMailRepresentation

/** What the outbox sync needs from the app; the app implements it. */
interface OutboxSyncModuleAdapter {

    fun reportHandledCrash(throwable: Throwable)

    fun setOutboxIsRefreshing(accountId: Long, isRefreshing: Boolean)

    fun deleteHiddenDrafts(accountId: Long)

    fun saveAsDraft(mail: OutboxMailRepresentation, attachments: List<OutboxAttachmentRepresentation>)
}
