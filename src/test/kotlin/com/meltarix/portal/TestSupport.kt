package com.meltarix.portal

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.meltarix.portal.android.mail.outboxsync.R
import com.meltarix.portal.stubs.MailBackendStub
import java.net.URI
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

/** The app Robolectric started for this test. */
val app: PortalApplication
    get() = ApplicationProvider.getApplicationContext()

/** WorkManager for tests: work runs at once when enqueued and its constraints are met. */
fun startTestWorkManager() = WorkManagerTestInitHelper.initializeTestWorkManager(
    app, Configuration.Builder().setExecutor(SynchronousExecutor()).build()
)

/** The mail backend stand-in on the port of the app's mail_backend_url. */
fun startBackend(quotaPerAccount: Int = Int.MAX_VALUE) =
    MailBackendStub(URI(app.getString(R.string.mail_backend_url)).port, quotaPerAccount).apply { start() }

/** Runs [block] off the main thread, where Room allows blocking queries. */
fun <T> io(block: suspend CoroutineScope.() -> T): T = runBlocking(Dispatchers.IO, block)

/** Idles the main looper until [done] holds; fails after [seconds]. */
fun waitUntil(seconds: Int = 20, done: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000L
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}
