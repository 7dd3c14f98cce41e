package com.meltarix.portal.android.mail.draftsync.enums

/** LOCAL: stored only on this device (this app uploads no drafts); SYNCED: as the mail backend holds it. */
enum class DraftSyncState { PENDING, SYNCED, LOCAL }
