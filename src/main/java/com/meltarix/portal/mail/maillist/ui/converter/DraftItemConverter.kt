package com.meltarix.portal.mail.maillist.ui.converter

import com.meltarix.portal.android.mail.draftsync.representation.DraftRepresentation
import com.meltarix.portal.android.mail.mailutils.previewOf
import com.meltarix.portal.mail.maillist.data.MailListMailItem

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
                preview = previewOf(it.body.orEmpty()),
                date = it.date,
                isDraft = true
            )
        }
}
