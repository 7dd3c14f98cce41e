/*
 * Converts outbox data between three shapes: the representation objects, the Room rows
 * `OutboxMail` and `OutboxAttachment`, and the `MailListEntity` and `AttachmentEntity` rows of the
 * mail database. Converting a representation into a row starts a new outbox entry: it is set to
 * PENDING and given a send time. Converting a row back into a representation replaces missing text
 * with empty strings. Mail-database entities become representations, and an attachment's source
 * type is inferred from the scheme of its URI. The class keeps no state, so its methods can be
 * called in any order.
 */
package com.meltarix.portal.android.mail.outboxsync.conversion

import com.meltarix.portal.android.database.room.entities.AttachmentEntity
import com.meltarix.portal.android.database.room.entities.MailListEntity
import com.meltarix.portal.android.mail.outboxsync.entities.OutboxAttachment
import com.meltarix.portal.android.mail.outboxsync.entities.OutboxMail
import com.meltarix.portal.android.mail.outboxsync.enums.OutboxAttachmentSourceType
import com.meltarix.portal.android.mail.outboxsync.enums.OutboxMailPriority
import com.meltarix.portal.android.mail.outboxsync.enums.OutboxSyncState
import com.meltarix.portal.android.mail.outboxsync.representation.OutboxAttachmentRepresentation
import com.meltarix.portal.android.mail.outboxsync.representation.OutboxMailRepresentation
import java.net.URI
import java.util.Date
import javax.inject.Inject
import kotlin.time.Duration

class RepresentationConverter @Inject constructor() {

    /**
     * Builds a new outbox row and ignores the representation's own `outboxSyncState`, setting
     * PENDING instead. `id` and `hasAttachments` are not passed. `sendAfter` is the current time
     * plus the delta: at 1_000_000 ms with a 30 s delta it is 1_030_000. A null delta yields the
     * current time, so `getMailsToBeSent` picks the mail up at once.
     */
    fun convertOutboxMailRepresentationToOutboxMail(
        representation: OutboxMailRepresentation,
        sendAfterDelta: Duration?
    ): OutboxMail = OutboxMail(
        subject = representation.subject,
        sender = representation.sender,
        from = representation.from,
        previewText = representation.previewText,
        to = representation.to,
        cc = representation.cc,
        bcc = representation.bcc,
        priority = representation.priority,
        dispositionNotificationRequested = representation.dispositionNotificationRequested,
        bodyUri = representation.bodyUri,
        creationDate = representation.date,
        outboxSyncState = OutboxSyncState.PENDING,
        accountId = representation.accountId,
        forwardedQuotedMailId = representation.forwardedQuotedMailId,
        repliedQuotedMailId = representation.repliedQuotedMailId,
        isHtml = representation.isHtmlContent,
        pgpType = representation.pgpContentType,
        sendAfter = System.currentTimeMillis() + (sendAfterDelta?.inWholeMilliseconds ?: 0L)
    )

    /**
     * A null subject, preview text, to, cc or bcc becomes "". `hasAttachments` comes from the
     * caller rather than from the mail, and `sendAfter` is not carried into the representation.
     */
    fun convertOutboxMailToOutboxMailRepresentation(
        outboxMail: OutboxMail,
        hasAttachments: Boolean
    ): OutboxMailRepresentation = OutboxMailRepresentation(
        id = outboxMail.id,
        accountId = outboxMail.accountId,
        date = outboxMail.creationDate,
        outboxSyncState = outboxMail.outboxSyncState,
        bodyUri = outboxMail.bodyUri,
        subject = outboxMail.subject ?: "",
        sender = outboxMail.sender,
        from = outboxMail.from,
        previewText = outboxMail.previewText ?: "",
        to = outboxMail.to ?: "",
        cc = outboxMail.cc ?: "",
        bcc = outboxMail.bcc ?: "",
        priority = outboxMail.priority,
        dispositionNotificationRequested = outboxMail.dispositionNotificationRequested,
        hasAttachments = hasAttachments,
        forwardedQuotedMailId = outboxMail.forwardedQuotedMailId,
        repliedQuotedMailId = outboxMail.repliedQuotedMailId,
        isHtmlContent = outboxMail.isHtml,
        pgpContentType = outboxMail.pgpType
    )

    /**
     * Each attachment gets `mailId` 0 as a placeholder. `OutboxDao.insertMailWithAttachments`
     * overwrites it with the id generated for the inserted mail.
     */
    fun convertAttachmentRepresentationsToOutboxAttachments(
        attachmentRepresentations: List<OutboxAttachmentRepresentation>
    ): List<OutboxAttachment> = attachmentRepresentations.map { convertAttachmentRepresentationToOutboxAttachment(0L, it) }

    /**
     * `mailId` links the attachment to its outbox row. All other fields are copied one to one.
     */
    fun convertAttachmentRepresentationToOutboxAttachment(
        mailId: Long,
        attachmentRepresentation: OutboxAttachmentRepresentation
    ): OutboxAttachment = OutboxAttachment(
        mailId = mailId,
        name = attachmentRepresentation.name,
        attachmentUri = attachmentRepresentation.attachmentUri,
        thumbnailUri = attachmentRepresentation.thumbnailUri,
        size = attachmentRepresentation.size,
        contentType = attachmentRepresentation.contentType,
        attachmentSourceType = attachmentRepresentation.attachmentSourceType
    )

    /**
     * The reverse of the single-attachment conversion, except that `mailId` is dropped because
     * representations do not carry it.
     */
    fun convertOutboxAttachmentsToAttachmentRepresentations(
        list: List<OutboxAttachment>
    ): List<OutboxAttachmentRepresentation> = list.map {
        OutboxAttachmentRepresentation(
            name = it.name,
            attachmentUri = it.attachmentUri,
            thumbnailUri = it.thumbnailUri,
            size = it.size,
            contentType = it.contentType,
            attachmentSourceType = it.attachmentSourceType
        )
    }

    /**
     * The account id comes from the caller, not the entity. A missing date becomes `Date(0)`,
     * which is the epoch. Missing strings become "", and priority goes through
     * `OutboxMailPriority.fromInt`. The quoted-mail ids are always null and the content is always
     * marked HTML.
     */
    fun convertMailEntityToOutboxMailRepresentation(
        accountId: Long,
        mailEntity: MailListEntity
    ): OutboxMailRepresentation = OutboxMailRepresentation(
            accountId = accountId,
            date = Date(mailEntity.date ?: 0),
            outboxSyncState = OutboxSyncState.PENDING,
            bodyUri = mailEntity.bodyUri ?: "",
            subject = mailEntity.subject ?: "",
            sender = mailEntity.sender ?: "",
            from = mailEntity.from ?: "",
            previewText = mailEntity.preview ?: "",
            to = mailEntity.to ?: "",
            cc = mailEntity.cc ?: "",
            bcc = mailEntity.bcc ?: "",
            priority = OutboxMailPriority.fromInt(mailEntity.priority),
            hasAttachments = mailEntity.hasAttachments,
            forwardedQuotedMailId = null,
            repliedQuotedMailId = null,
            isHtmlContent = true,
            pgpContentType = mailEntity.pgpType ?: ""
        )

    /**
     * `thumbnailUri` is not passed, so the representation's default applies. The source type is
     * derived from the URI by the helper below.
     */
    fun convertAttachmentEntityToOutboxAttachmentRepresentation(
        attachmentEntity: AttachmentEntity
    ): OutboxAttachmentRepresentation = OutboxAttachmentRepresentation(
            name = attachmentEntity.name,
            attachmentUri = attachmentEntity.uri,
            size = attachmentEntity.size,
            contentType = attachmentEntity.contentType,
            attachmentSourceType = mapUriSchemeToOutboxAttachmentSourceType(attachmentEntity.uri)
    )

    private fun mapUriSchemeToOutboxAttachmentSourceType(
        uriString: String?
    ): OutboxAttachmentSourceType = when (uriString?.let { URI.create(it) }?.scheme) {
        "file", "content" -> OutboxAttachmentSourceType.LOCAL_FILESYSTEM
        "smartdrive" -> OutboxAttachmentSourceType.SMART_DRIVE
        "trinity" -> OutboxAttachmentSourceType.FORWARDED
        else -> when {
            uriString?.startsWith("../../") == true -> OutboxAttachmentSourceType.FORWARDED
            else -> OutboxAttachmentSourceType.LOCAL_FILESYSTEM
        }
    }
}
