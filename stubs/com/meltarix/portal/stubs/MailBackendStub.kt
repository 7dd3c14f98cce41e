// Stand-in for the mail backend: an HTTP server on localhost that takes, keeps or refuses mails and serves draft bodies.
package com.meltarix.portal.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

/**
 * Accepts a mail (202) that has at least one valid recipient (400 otherwise) while its account has
 * fewer than [quotaPerAccount] accepted mails (429 past it).
 */
class MailBackendStub(private val port: Int, private val quotaPerAccount: Int = Int.MAX_VALUE) {

    private val mails = mutableListOf<ReceivedMail>()
    private val draftBodies = ConcurrentHashMap<Pair<Long, Long>, String>()
    private lateinit var server: HttpServer

    val receivedMails: List<ReceivedMail>
        get() = synchronized(mails) { mails.toList() }

    fun putDraftBody(accountId: Long, draftId: Long, body: String) {
        draftBodies[accountId to draftId] = body
    }

    fun start() {
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        server.createContext("/accounts/") { exchange ->
            try {
                handle(exchange)
            } finally {
                exchange.close()
            }
        }
        server.start()
    }

    fun stop() = server.stop(0)

    /** Paths: accounts/{accountId}/mails and accounts/{accountId}/drafts/{draftId}/body. */
    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trim('/').split('/')
        val accountId = path[1].toLong()
        when {
            exchange.requestMethod == "POST" && path.size == 3 && path[2] == "mails" ->
                receiveMail(exchange, accountId, JSONObject(exchange.requestBody.readBytes().decodeToString()))
            exchange.requestMethod == "GET" && path.size == 5 && path[2] == "drafts" && path[4] == "body" ->
                draftBodies[accountId to path[3].toLong()]?.let { respond(exchange, 200, it) } ?: respond(exchange, 404, "")
            else -> respond(exchange, 404, "")
        }
    }

    private fun receiveMail(exchange: HttpExchange, accountId: Long, json: JSONObject) {
        val recipients = listOf("to", "cc", "bcc").flatMap { json.optString(it).split(',') }
            .map { it.substringAfter('<').substringBefore('>').trim() }
        val (code, status) = synchronized(mails) {
            when {
                recipients.none { ADDRESS.matches(it) } -> 400 to "INVALID_RECIPIENT"
                mails.count { it.accountId == accountId } >= quotaPerAccount -> 429 to "SEND_QUOTA_EXCEEDED"
                else -> {
                    mails += ReceivedMail(accountId, json)
                    202 to null
                }
            }
        }
        respond(exchange, code, status?.let { JSONObject().put("status", it).toString() }.orEmpty())
    }

    private fun respond(exchange: HttpExchange, code: Int, body: String) {
        val bytes = body.toByteArray()
        exchange.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.write(bytes)
    }

    private companion object {
        val ADDRESS = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
    }
}

/** A mail the stub accepted, as the client posted it. */
data class ReceivedMail(val accountId: Long, val json: JSONObject) {
    val to: String get() = json.optString("to")
    val subject: String get() = json.optString("subject")
    val body: String get() = json.optString("body")
}
