package com.meltarix.portal.android.mail.outboxsync.enums

/** [value] is the priority as the mail database stores it. */
enum class OutboxMailPriority(val value: Int) {
    HIGH(1), NORMAL(3), LOW(5);

    companion object {
        fun fromInt(value: Int?): OutboxMailPriority = entries.firstOrNull { it.value == value } ?: NORMAL
    }
}
