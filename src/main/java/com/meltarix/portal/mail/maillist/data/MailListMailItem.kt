package com.meltarix.portal.mail.maillist.data

/** One row of the mail list; [date] in ms. */
data class MailListMailItem(
    val mailId: Long,
    val accountId: Long,
    val folderId: Long,
    val subject: String,
    val to: String,
    val preview: String,
    val date: Long,
    val isDraft: Boolean
)
