// Stand-in for the ad network's progress reporting (its server is not rebuilt): each update is
// logged through DraraTixLog and the last one is kept so a run can read it.
package com.draratix.android.sdk.tracking

import com.draratix.android.sdk.analytics.AdProgressState
import com.draratix.android.sdk.utility.DraraTixLog

class AdProgressTracker : AdProgressListener {
    var lastState: AdProgressState? = null
        private set

    override fun sendProgressUpdate(state: AdProgressState) {
        lastState = state
        DraraTixLog.d("ad progress: $state")
    }
}
