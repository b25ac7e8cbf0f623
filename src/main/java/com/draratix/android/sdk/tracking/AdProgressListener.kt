/*
 * Takes one progress update at a time, given as an AdProgressState.
 */
package com.draratix.android.sdk.tracking

import com.draratix.android.sdk.analytics.AdProgressState

interface AdProgressListener {
    fun sendProgressUpdate(state: AdProgressState)
}
