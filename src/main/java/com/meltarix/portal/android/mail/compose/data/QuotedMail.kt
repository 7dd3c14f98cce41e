package com.meltarix.portal.android.mail.compose.data

/** The mail a reply or forward quotes; its quote text is kept at [localQuoteUri]. */
data class QuotedMail(val mailId: String, val isForward: Boolean, val localQuoteUri: String?)
