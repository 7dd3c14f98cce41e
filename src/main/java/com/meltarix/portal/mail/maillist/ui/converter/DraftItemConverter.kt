package com.meltarix.portal.mail.maillist.ui.converter

import com.meltarix.portal.android.mail.draftsync.representation.DraftRepresentation
import com.meltarix.portal.mail.maillist.data.MailListMailItem

private const val PREVIEW_LENGTH = 100
private val TAG_OR_SPACE = Regex("(<[^>]*>|\\s)+")

class DraftItemConverter {

    /** One item a draft; the preview is the body without HTML tags, on one line, shortened. */
    fun convertDraftWithRevisionsToMailItem(drafts: List<DraftRepresentation>, folderId: Long): List<MailListMailItem> =
        drafts.map {
            MailListMailItem(
                mailId = it.draftId,
                accountId = it.accountId,
                folderId = folderId,
                subject = it.subject,
                to = it.to,
                preview = it.body.orEmpty().replace(TAG_OR_SPACE, " ").trim().take(PREVIEW_LENGTH),
                date = it.date,
                isDraft = true
            )
        }
}
