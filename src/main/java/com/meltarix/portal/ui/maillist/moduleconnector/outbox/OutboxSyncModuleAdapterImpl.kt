/*
 * Implements OutboxSyncModuleAdapter for the app. It keeps an in-memory set of accounts whose
 * outbox is refreshing, which setOutboxIsRefreshing writes and isOutboxRefreshing reads. Hidden
 * drafts are deleted through DraftRepo. saveAsDraft turns a failed outbox mail and its attachments
 * into a visible local draft. Crash reports only go to Timber's error log.
 */
package com.meltarix.portal.ui.maillist.moduleconnector.outbox

import com.meltarix.portal.android.mail.compose.data.attachment.AttachmentSource
import com.meltarix.portal.android.mail.draftsync.DraftRepo
import com.meltarix.portal.android.mail.draftsync.enums.DraftSyncState
import com.meltarix.portal.android.mail.draftsync.representation.DraftAttachmentRepresentation
import com.meltarix.portal.android.mail.draftsync.representation.DraftRepresentation
import com.meltarix.portal.android.mail.outboxsync.OutboxSyncModuleAdapter
import com.meltarix.portal.android.mail.outboxsync.representation.OutboxAttachmentRepresentation
import com.meltarix.portal.android.mail.outboxsync.representation.OutboxMailRepresentation
import java.io.File
import java.net.URI
import java.util.concurrent.ConcurrentHashMap
import timber.log.Timber

/**
 * The draft repository is the only dependency, used by deleteHiddenDrafts and saveAsDraft.
 */
class OutboxSyncModuleAdapterImpl(private val draftRepo: DraftRepo) : OutboxSyncModuleAdapter {

    /**
     * A concurrent key set, so the worker and the UI can write and read it from different threads
     * without a lock; it starts empty.
     */
    private val refreshingAccounts = ConcurrentHashMap.newKeySet<Long>()

    // Stand-in for a crash-report service: the crash is only logged.
    override fun reportHandledCrash(throwable: Throwable) = Timber.e(throwable)

    override fun setOutboxIsRefreshing(accountId: Long, isRefreshing: Boolean) {
        // Adding an account that is already present, or removing one that is absent, changes
        // nothing, so repeated or unmatched calls are harmless.
        if (isRefreshing) refreshingAccounts.add(accountId) else refreshingAccounts.remove(accountId)
    }

    /**
     * Not part of the interface: the app reads the flag from here; an account never set reads
     * false.
     */
    fun isOutboxRefreshing(accountId: Long): Boolean = accountId in refreshingAccounts

    /**
     * Delegates to the draft repository, for this account only.
     */
    override fun deleteHiddenDrafts(accountId: Long) = draftRepo.deleteHiddenDrafts(accountId)

    /** Keeps a mail the outbox gave up on as a visible draft; an unreadable body file leaves it empty. */
    override fun saveAsDraft(mail: OutboxMailRepresentation, attachments: List<OutboxAttachmentRepresentation>) {
        // A malformed URI or an unreadable file is logged and gives an empty body, so the draft is
        // still saved.
        val body = runCatching { File(URI.create(mail.bodyUri)).readText() }
            .onFailure { Timber.w(it, "Body of outbox mail %d not read", mail.id) }
            .getOrDefault("")
        // The mail's date in milliseconds becomes the draft date. The draft is stored as LOCAL
        // with no local quote; priority, sender, preview and read-receipt request are not carried
        // over.
        val draft = DraftRepresentation(
            accountId = mail.accountId,
            from = mail.from,
            to = mail.to,
            cc = mail.cc,
            bcc = mail.bcc,
            subject = mail.subject,
            body = body,
            isHtml = mail.isHtmlContent,
            date = mail.date.time,
            forwardedQuotedMailId = mail.forwardedQuotedMailId,
            repliedQuotedMailId = mail.repliedQuotedMailId,
            localQuoteUri = null,
            draftSyncState = DraftSyncState.LOCAL
        )
        // The draft and its attachments are passed to the repository in a single persistDraft
        // call.
        draftRepo.persistDraft(draft, attachments.map {
            // A null attachment URI becomes an empty string, and the thumbnail is dropped. valueOf
            // maps the source by constant name, so AttachmentSource must have LOCAL_FILESYSTEM,
            // SMART_DRIVE and FORWARDED, or IllegalArgumentException is thrown.
            DraftAttachmentRepresentation(
                name = it.name, uri = it.attachmentUri.orEmpty(), size = it.size, contentType = it.contentType,
                attachmentSource = AttachmentSource.valueOf(it.attachmentSourceType.name)
            )
        })
    }
}
