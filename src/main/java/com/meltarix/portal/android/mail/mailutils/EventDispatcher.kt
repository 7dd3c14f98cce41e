package com.meltarix.portal.android.mail.mailutils

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Hands events [onFilter] lets through to the listeners on the caller's thread; a listener's
 * exception reaches the caller of [dispatchEvent].
 */
abstract class EventDispatcher<T> {

    private val listeners = CopyOnWriteArrayList<(T) -> Unit>()

    fun addListener(listener: (T) -> Unit) {
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: (T) -> Unit) {
        listeners.remove(listener)
    }

    fun dispatchEvent(event: T) {
        if (onFilter(event)) listeners.forEach { it(event) }
    }

    abstract fun onFilter(event: T): Boolean
}
