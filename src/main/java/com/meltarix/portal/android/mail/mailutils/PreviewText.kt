package com.meltarix.portal.android.mail.mailutils

private const val PREVIEW_LENGTH = 100
private val TAG_OR_SPACE = Regex("(<[^>]*>|\\s)+")

/** The body without HTML tags, on one line, shortened to a preview. */
fun previewOf(body: String): String = body.replace(TAG_OR_SPACE, " ").trim().take(PREVIEW_LENGTH)
