/*
 * The two values passed to AdProgressListener.sendProgressUpdate.
 */
package com.draratix.android.sdk.analytics

enum class AdProgressState {
    INPROGRESS,
    BACKGROUNDED
}
