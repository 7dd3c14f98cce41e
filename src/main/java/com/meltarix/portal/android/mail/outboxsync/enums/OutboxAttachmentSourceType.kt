/*
 * Tells where an outbox attachment's data lives; only local files are sent inline as bytes.
 */
package com.meltarix.portal.android.mail.outboxsync.enums

enum class OutboxAttachmentSourceType { LOCAL_FILESYSTEM, SMART_DRIVE, FORWARDED }
