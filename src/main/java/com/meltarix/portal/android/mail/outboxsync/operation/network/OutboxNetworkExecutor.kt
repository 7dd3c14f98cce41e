/*
 * Sends one outbox mail to the mail backend as a JSON POST. submitMail builds the document, using
 * toJson once per attachment, posts it over HttpURLConnection, and turns the HTTP result into
 * either a normal return or one of three MailSentException subclasses. statusOf supplies the
 * status text for 429 and other 4xx answers. Nothing is kept between calls.
 */
package com.meltarix.portal.android.mail.outboxsync.operation.network

import android.content.Context
import com.meltarix.portal.android.mail.outboxsync.R
import com.meltarix.portal.android.mail.outboxsync.entities.OutboxAttachment
import com.meltarix.portal.android.mail.outboxsync.entities.OutboxMail
import com.meltarix.portal.android.mail.outboxsync.enums.OutboxAttachmentSourceType
import com.meltarix.portal.android.mail.outboxsync.operation.exception.NonPermanentFailureException
import com.meltarix.portal.android.mail.outboxsync.operation.exception.NonPermanentServerSideEventException
import com.meltarix.portal.android.mail.outboxsync.operation.exception.PermanentFailureException
import com.meltarix.portal.android.mail.outboxsync.operation.exception.ResponseStatus
import dagger.Reusable
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.util.Base64
import javax.inject.Inject
import org.json.JSONArray
import org.json.JSONObject

/**
 * Posts outbox mails to the mail backend whose URL is the resource string mail_backend_url.
 */
@Reusable
class OutboxNetworkExecutor @Inject constructor(private val context: Context) {

    /**
     * Returns when the backend accepted the mail. A missing body or attachment file is thrown as it
     * is, before any request is made.
     */
    fun submitMail(outboxMail: OutboxMail, attachments: List<OutboxAttachment>) {
        // Null to, cc, bcc and subject go out as empty strings, and the body file is read fully
        // into memory.
        val json = JSONObject()
            .put("from", outboxMail.from)
            .put("sender", outboxMail.sender)
            .put("to", outboxMail.to.orEmpty())
            .put("cc", outboxMail.cc.orEmpty())
            .put("bcc", outboxMail.bcc.orEmpty())
            .put("subject", outboxMail.subject.orEmpty())
            .put("body", File(URI(outboxMail.bodyUri)).readText())
            .put("html", outboxMail.isHtml)
            .put("pgpType", outboxMail.pgpType)
            .put("attachments", JSONArray(attachments.map(::toJson)))
        // The resource string is joined to the path directly, so it must end with a slash; for
        // account 42 the URL ends in accounts/42/mails.
        val url = URL(context.getString(R.string.mail_backend_url) + "accounts/${outboxMail.accountId}/mails")

        // Only IOExceptions raised inside this block become NonPermanentFailureException. This
        // covers connecting, writing and reading the response code.
        val (code, answer) = try {
            val connection = url.openConnection() as HttpURLConnection
            try {
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                // The JSON is written as UTF-8 bytes, and use closes the stream before the
                // response is read.
                connection.outputStream.use { it.write(json.toString().toByteArray()) }
                val responseCode = connection.responseCode
                // For codes of 400 and above, getInputStream throws, so errorStream is read
                // instead; it can be null, which leaves the answer empty.
                val stream = if (responseCode >= 400) connection.errorStream else connection.inputStream
                responseCode to stream?.bufferedReader()?.use { it.readText() }.orEmpty()
            } finally {
                // Runs on both success and failure, before any IOException is turned into
                // NonPermanentFailureException.
                connection.disconnect()
            }
        } catch (e: IOException) {
            throw NonPermanentFailureException(e.message, e)
        }

        // The first matching branch wins, so 429 is caught before the 4xx range. For example, 201
        // returns, 429 throws the server-side exception, 404 is permanent, and 503, 302 or -1 are
        // non-permanent with the text "HTTP 503" and so on.
        when (code) {
            in 200..299 -> return
            // With no status field in the answer, the status becomes "HTTP 429".
            429 -> throw NonPermanentServerSideEventException(ResponseStatus(statusOf(answer, code)))
            in 400..499 -> throw PermanentFailureException(statusOf(answer, code), null)
            else -> throw NonPermanentFailureException("HTTP $code")
        }
    }

    /** Local files go as base64 bytes, everything else as a reference the backend resolves. */
    private fun toJson(attachment: OutboxAttachment): JSONObject {
        // Every attachment carries a name and a content type, whichever branch follows.
        val json = JSONObject().put("name", attachment.name).put("contentType", attachment.contentType)
        // A malformed URI throws URISyntaxException here, which is not turned into a send
        // exception.
        val uri = attachment.attachmentUri?.let { URI(it) }
        // A local attachment whose URI uses another scheme, such as content, is sent as a ref
        // instead.
        return if (attachment.attachmentSourceType == OutboxAttachmentSourceType.LOCAL_FILESYSTEM && uri?.scheme == "file") {
            // The whole file is read into memory, and base64 adds a third, so a 3 MB file becomes
            // 4 MB of text.
            json.put("data", Base64.getEncoder().encodeToString(File(uri).readBytes()))
        } else {
            // With org.json, putting a null value removes the key, so an attachment without a URI
            // carries neither data nor ref.
            json.put("ref", attachment.attachmentUri)
        }
    }

    /** The answer's "status" field; an answer without one is named by its HTTP code. */
    private fun statusOf(answer: String, code: Int): String =
        runCatching { JSONObject(answer).getString("status") }.getOrDefault("HTTP $code")
}
