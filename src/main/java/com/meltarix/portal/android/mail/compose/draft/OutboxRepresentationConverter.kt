/*
 * Copies a compose attachment into the outbox form. The source is mapped by constant name through
 * valueOf, which throws IllegalArgumentException if OutboxAttachmentSourceType lacks a constant of
 * that name, so the names in both enums must stay in step.
 */
package com.meltarix.portal.android.mail.compose.draft

import com.meltarix.portal.android.mail.compose.data.attachment.ComposeAttachmentRepresentation
import com.meltarix.portal.android.mail.outboxsync.enums.OutboxAttachmentSourceType
import com.meltarix.portal.android.mail.outboxsync.representation.OutboxAttachmentRepresentation
import javax.inject.Inject

class OutboxRepresentationConverter @Inject constructor() {

    /** Both source enums name the same three sources. */
    fun convertToAttachmentRepresentation(a: ComposeAttachmentRepresentation) = OutboxAttachmentRepresentation(
        name = a.name, attachmentUri = a.uri, size = a.size, contentType = a.contentType,
        attachmentSourceType = OutboxAttachmentSourceType.valueOf(a.attachmentSource.name)
    )
}
