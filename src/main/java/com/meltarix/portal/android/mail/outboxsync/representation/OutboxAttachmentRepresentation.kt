/*
 * An outbox attachment without row ids, as given to OutboxRepo.saveMail and turned into an entity
 * there; the thumbnail defaults to null.
 */
package com.meltarix.portal.android.mail.outboxsync.representation

import com.meltarix.portal.android.mail.outboxsync.enums.OutboxAttachmentSourceType

/**
 * Callers can leave out thumbnailUri; the other fields have to be given.
 */
data class OutboxAttachmentRepresentation(
    val name: String,
    val attachmentUri: String?,
    val thumbnailUri: String? = null,
    val size: Long,
    val contentType: String,
    val attachmentSourceType: OutboxAttachmentSourceType
)
