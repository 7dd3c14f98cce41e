package com.meltarix.portal.android.database.entities

/** A stored mail (a draft of the mail database) as compose opens it. */
data class MailEntity(
    val id: Long,
    val accountId: Long,
    val to: String?,
    val cc: String? = null,
    val bcc: String? = null,
    val subject: String?,
    val body: String?,
    val isHtml: Boolean = false
)
