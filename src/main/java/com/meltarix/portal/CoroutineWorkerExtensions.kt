package com.meltarix.portal

import androidx.work.CoroutineWorker
import timber.log.Timber

/**
 * Runs [work] as foreground work, with the worker's foreground notification, where the platform
 * allows it; where it refuses, the refusal is logged under [tag] and [work] runs anyway.
 */
suspend fun CoroutineWorker.tryToShowNotificationAndDoWork(tag: String, work: () -> Unit) {
    try {
        setForeground(getForegroundInfo())
    } catch (e: IllegalStateException) {
        Timber.tag(tag).w(e, "Could not run as foreground work")
    }
    work()
}
