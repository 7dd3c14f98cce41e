/*
 * Turns a composed mail into a pending outbox representation. For a plain mail the body is first
 * written to a new file under the app's mail_bodies folder and referenced by its file uri, with a
 * preview derived from the body. For a PGP mail the given uri serves as the body and the content
 * type is marked. Both paths meet in create, which fills the remaining fields from the compose
 * data.
 */
package com.meltarix.portal.android.mail.compose.draft

import android.content.Context
import android.net.Uri
import com.meltarix.portal.android.mail.compose.data.ComposeMailData
import com.meltarix.portal.android.mail.compose.data.ComposeMailRepresentation
import com.meltarix.portal.android.mail.compose.data.QuotedMail
import com.meltarix.portal.android.mail.mailutils.previewOf
import com.meltarix.portal.android.mail.outboxsync.enums.OutboxMailPriority
import com.meltarix.portal.android.mail.outboxsync.enums.OutboxSyncState
import com.meltarix.portal.android.mail.outboxsync.representation.OutboxMailRepresentation
import java.io.File
import java.net.URI
import java.util.Date
import javax.inject.Inject

/**
 * Set only on PGP mails; a plain mail passes an empty string instead.
 */
private const val PGP_CONTENT_TYPE = "application/pgp-encrypted"

class RestMailEntityCreator @Inject constructor(private val context: Context) {

    fun createOutboxRepresentation(composeMailRepresentation: ComposeMailRepresentation, quotedMail: QuotedMail?): OutboxMailRepresentation {
        val data = composeMailRepresentation.composeMailData
        // mkdirs returns false when the folder already exists, which is fine here because only its
        // existence matters.
        val bodyDir = File(context.filesDir, "mail_bodies").apply { mkdirs() }
        // Each call gets a new file whose name has a generated number between prefix and suffix,
        // so bodies of different sends never share a file; nothing here deletes it.
        val bodyFile = File.createTempFile("body", if (data.isHtml) ".html" else ".txt", bodyDir)
        bodyFile.writeText(data.body)
        // The empty last argument marks the mail as plain, not PGP.
        return create(data, Uri.fromFile(bodyFile).toString(), previewOf(data.body), quotedMail, "")
    }

    /** The PGP file at [uri] is the whole body; the mail gets no preview. */
    fun createPgpOutboxRepresentation(composeMailRepresentation: ComposeMailRepresentation, uri: URI, quotedMail: QuotedMail?) =
        create(composeMailRepresentation.composeMailData, uri.toString(), "", quotedMail, PGP_CONTENT_TYPE)

    /**
     * sender is the identity's display name, or the address when the name is empty: name "" with
     * address "a@b" gives sender "a@b".
     */
    private fun create(data: ComposeMailData, bodyUri: String, preview: String, quotedMail: QuotedMail?, pgpContentType: String) =
        OutboxMailRepresentation(
            accountId = data.accountId,
            date = Date(),
            outboxSyncState = OutboxSyncState.PENDING,
            bodyUri = bodyUri,
            subject = data.subject,
            sender = data.fromIdentity.name.ifEmpty { data.fromIdentity.address },
            from = data.fromIdentity.address,
            previewText = preview,
            to = data.to,
            cc = data.cc,
            bcc = data.bcc,
            priority = OutboxMailPriority.NORMAL,
            // Attachments go to OutboxRepo beside the mail; the stored outbox mail keeps no such flag.
            hasAttachments = false,
            forwardedQuotedMailId = quotedMail?.takeIf { it.isForward }?.mailId,
            repliedQuotedMailId = quotedMail?.takeUnless { it.isForward }?.mailId,
            isHtmlContent = data.isHtml,
            pgpContentType = pgpContentType
        )
}
