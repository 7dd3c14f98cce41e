/*
 * The send states that an outbox mail's representation can carry.
 */
package com.meltarix.portal.android.mail.outboxsync.enums

enum class OutboxSyncState { PENDING, SENDING, ERROR, WAITING_FOR_CONNECTION }
