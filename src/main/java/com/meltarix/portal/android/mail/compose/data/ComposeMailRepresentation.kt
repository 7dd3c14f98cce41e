package com.meltarix.portal.android.mail.compose.data

data class ComposeMailRepresentation(val composeMailData: ComposeMailData)

/** [draftMailId] is the DraftRepo id; it counts only when [isNewDraft] is false. */
data class ComposeMailData(
    val accountId: Long,
    val draftMailId: Long = 0,
    val isNewDraft: Boolean = true,
    val fromIdentity: ComposeIdentity,
    val to: String,
    val cc: String = "",
    val bcc: String = "",
    val subject: String,
    val body: String,
    val isHtml: Boolean = false
)
