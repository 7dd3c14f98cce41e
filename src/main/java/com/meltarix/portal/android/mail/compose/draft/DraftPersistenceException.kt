/*
 * An Exception that carries only a message.
 */
package com.meltarix.portal.android.mail.compose.draft

class DraftPersistenceException(message: String) : Exception(message)
