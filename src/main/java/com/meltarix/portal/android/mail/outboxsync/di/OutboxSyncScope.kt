/*
 * Dagger scope: a binding annotated with it is created once per OutboxSyncComponent.
 */
package com.meltarix.portal.android.mail.outboxsync.di

import javax.inject.Scope

@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class OutboxSyncScope
