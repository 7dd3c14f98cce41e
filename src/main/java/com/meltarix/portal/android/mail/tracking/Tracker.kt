// Stand-in for the tracking service: each call is logged instead of sent.
package com.meltarix.portal.android.mail.tracking

import javax.inject.Inject
import timber.log.Timber

class Tracker @Inject constructor() {

    fun callTracker(accountId: Long, section: String, params: String = "") {
        Timber.tag("Tracker").i("account %d: %s %s", accountId, section, params)
    }
}
