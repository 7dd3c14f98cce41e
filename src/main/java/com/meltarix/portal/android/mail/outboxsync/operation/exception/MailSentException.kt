package com.meltarix.portal.android.mail.outboxsync.operation.exception

/** Picks the text of the error notification. */
enum class MailSendErrorType { PERMANENT, NON_PERMANENT, SERVER_SIDE }

/** A failure to send one outbox mail. */
abstract class MailSentException(message: String?, cause: Throwable?) : Exception(message, cause) {
    abstract fun getErrorType(): MailSendErrorType
}

/** Retrying cannot help: the mail leaves the outbox. */
abstract class PermanentException(message: String?, cause: Throwable?) : MailSentException(message, cause) {
    override fun getErrorType() = MailSendErrorType.PERMANENT
}

class PermanentFailureException(val status: String, cause: Throwable?) : PermanentException(status, cause)

/** The mail stays in the outbox and is sent again later. */
abstract class NonPermanentException(message: String?, cause: Throwable?) : MailSentException(message, cause)

/** No connection or a server error. */
class NonPermanentFailureException(message: String?, cause: Throwable? = null) : NonPermanentException(message, cause) {
    override fun getErrorType() = MailSendErrorType.NON_PERMANENT
}

data class ResponseStatus(val status: String)

/** The server answered a temporary status, e.g. the send quota is used up. */
class NonPermanentServerSideEventException(val responseStatus: ResponseStatus) : NonPermanentException(responseStatus.status, null) {
    override fun getErrorType() = MailSendErrorType.SERVER_SIDE
}
