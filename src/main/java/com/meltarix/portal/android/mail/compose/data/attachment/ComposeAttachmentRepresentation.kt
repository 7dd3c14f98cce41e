/*
 * An attachment in compose; the converters copy these five fields into draft and outbox forms.
 */
package com.meltarix.portal.android.mail.compose.data.attachment

data class ComposeAttachmentRepresentation(
    val name: String,
    val uri: String,
    val size: Long,
    val contentType: String,
    val attachmentSource: AttachmentSource
)
