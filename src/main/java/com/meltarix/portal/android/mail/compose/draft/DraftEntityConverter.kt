package com.meltarix.portal.android.mail.compose.draft

import com.meltarix.portal.android.database.entities.MailEntity
import com.meltarix.portal.android.mail.compose.data.ComposeIdentity
import com.meltarix.portal.android.mail.compose.data.ComposeMailData
import com.meltarix.portal.android.mail.compose.data.ComposeMailRepresentation
import javax.inject.Inject

class DraftEntityConverter @Inject constructor() {

    /** The stored mail is a draft: its id is the draft's id. Missing text fields become empty. */
    fun convertToComposeMailRepresentation(mailEntity: MailEntity, fromIdentity: ComposeIdentity) = with(mailEntity) {
        ComposeMailRepresentation(
            ComposeMailData(
                accountId, id, false, fromIdentity, to.orEmpty(), cc.orEmpty(), bcc.orEmpty(), subject.orEmpty(), body.orEmpty(), isHtml
            )
        )
    }
}
