/*
 * Writes a debug message to the Android log under one fixed tag.
 */
package com.draratix.android.sdk.utility

import android.util.Log

object DraraTixLog {
    fun d(message: String) {
        Log.d("DraraTix", message)
    }
}
