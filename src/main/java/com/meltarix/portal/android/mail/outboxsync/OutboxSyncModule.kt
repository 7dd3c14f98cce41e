package com.meltarix.portal.android.mail.outboxsync

import com.meltarix.portal.android.mail.outboxsync.di.OutboxSyncComponent

/** Holds the outbox component; the app's start sets it once. */
object OutboxSyncModule {
    lateinit var outboxSyncComponent: OutboxSyncComponent
}
