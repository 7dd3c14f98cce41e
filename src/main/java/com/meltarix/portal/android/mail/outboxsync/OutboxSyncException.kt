/*
 * Wraps a failure of the outbox sync as its cause, and its message is the cause's toString().
 */
package com.meltarix.portal.android.mail.outboxsync

class OutboxSyncException(cause: Throwable) : Exception(cause)
