package com.draratix.android.sdk.holder

/**
 * A fragment that can be the active one of the SDK's screens.
 */
interface ActiveFragmentHolder {
    /**
     * One static slot: setting it replaces the previous holder without notice.
     */
    companion object {
        /**
         * The holder of the screen in front, or null when none is.
         */
        var current: ActiveFragmentHolder? = null
    }
}
