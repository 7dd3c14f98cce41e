/*
 * Where an attachment comes from; OutboxRepresentationConverter maps each constant by its name.
 */
package com.meltarix.portal.android.mail.compose.data.attachment

enum class AttachmentSource { LOCAL_FILESYSTEM, SMART_DRIVE, FORWARDED }
