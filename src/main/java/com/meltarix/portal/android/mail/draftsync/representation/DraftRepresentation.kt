package com.meltarix.portal.android.mail.draftsync.representation

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.meltarix.portal.android.mail.draftsync.enums.DraftSyncState

/** A null [body] is not here yet: DraftRepo.downloadDraftBody fetches it. */
@Entity(tableName = "draft")
data class DraftRepresentation(
    @PrimaryKey(autoGenerate = true) val draftId: Long = 0,
    val accountId: Long,
    val from: String,
    val to: String,
    val cc: String,
    val bcc: String,
    val subject: String,
    val body: String?,
    val isHtml: Boolean,
    val date: Long,
    val forwardedQuotedMailId: String?,
    val repliedQuotedMailId: String?,
    val localQuoteUri: String?,
    val draftSyncState: DraftSyncState,
    val isHidden: Boolean = false
)
