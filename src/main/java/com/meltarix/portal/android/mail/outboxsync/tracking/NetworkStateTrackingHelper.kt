/*
 * Reports the current network transport as a short label. Each read of the property asks
 * ConnectivityManager again, so the value is never cached.
 */
package com.meltarix.portal.android.mail.outboxsync.tracking

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import dagger.Reusable
import javax.inject.Inject

@Reusable
class NetworkStateTrackingHelper @Inject constructor(private val context: Context) {

    /** The active network's transport at the time of the call: wifi, mobile, ethernet, other or none. */
    val networkConnectionLabel: String
        get() {
            // Throws if the system has no ConnectivityManager.
            val connectivityManager = context.getSystemService(ConnectivityManager::class.java)!!
            // With no active network, activeNetwork is null and so are its capabilities, which
            // gives "none".
            val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork) ?: return "none"
            // The order of checks decides ties: a network that reports both wifi and cellular is
            // labelled "wifi".
            return when {
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "mobile"
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
                else -> "other"
            }
        }
}
