/*
 * Section names passed to Tracker.callTracker for mail sending events.
 */
package com.meltarix.portal.android.mail.outboxsync.tracking

const val MAIL_SEND_ENQUEUE = "mail_send_enqueue"
const val MAIL_SEND_EXCEPTION = "mail_send_exception"
const val MAIL_SEND_DISPATCHER_EXCEPTION = "mail_send_dispatcher_exception"
