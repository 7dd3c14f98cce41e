/*
 * Deletes an attachment's local file. File(URI) throws IllegalArgumentException unless the uri is
 * an absolute file: URI, and a failed delete shows only as false in the debug log.
 */
package com.meltarix.portal.android.mail.compose.attachment

import com.meltarix.portal.android.mail.compose.data.attachment.ComposeAttachmentRepresentation
import java.io.File
import java.net.URI
import javax.inject.Inject
import timber.log.Timber

class AttachmentHandler @Inject constructor() {

    /** The uri is a file: uri. */
    fun removeLocalAttachment(attachment: ComposeAttachmentRepresentation) {
        val deleted = File(URI.create(attachment.uri)).delete()
        Timber.d("Local attachment %s deleted: %b", attachment.uri, deleted)
    }
}
