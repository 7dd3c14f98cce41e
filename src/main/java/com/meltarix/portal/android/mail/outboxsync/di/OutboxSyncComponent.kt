/*
 * Dagger component for the outbox sync. It injects OutboxSyncWorker's fields and exposes the
 * dispatcher, repository and worker enqueuer built from OutboxSyncInjectionModule.
 */
package com.meltarix.portal.android.mail.outboxsync.di

import com.meltarix.portal.android.mail.outboxsync.OutboxRepo
import com.meltarix.portal.android.mail.outboxsync.OutboxSyncWorker
import com.meltarix.portal.android.mail.outboxsync.event.MailSendingEventDispatcher
import dagger.Component

/**
 * Bindings marked OutboxSyncScope exist once per instance of this component.
 */
@OutboxSyncScope
@Component(modules = [OutboxSyncInjectionModule::class])
interface OutboxSyncComponent {

    fun inject(worker: OutboxSyncWorker)

    val mailSendingEventDispatcher: MailSendingEventDispatcher

    val outboxRepo: OutboxRepo

    val outboxSyncWorkerEnqueuer: OutboxSyncWorker.Enqueuer
}
