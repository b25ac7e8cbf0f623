package com.draratix.android.sdk.holder

/**
 * A holder whose view controller tracks the ad's progress.
 */
interface ViewControllerFragmentHolder : ActiveFragmentHolder {
    /**
     * Null when this holder has no controller to track progress.
     */
    val viewController: ViewController?

    interface ViewController {
        /**
         * The tracker that progress updates go to, or null when nothing is tracked.
         */
        fun adProgressTracker(): Any?
    }
}
