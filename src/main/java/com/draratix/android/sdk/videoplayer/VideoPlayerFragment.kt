package com.draratix.android.sdk.videoplayer

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.VideoView

import androidx.fragment.app.Fragment

import com.draratix.android.sdk.holder.ActiveFragmentHolder
import com.draratix.android.sdk.holder.ViewControllerFragmentHolder
import com.draratix.android.sdk.tracking.AdProgressTracker

/**
 * Plays the video at [url] in a VideoView. From its first resume until it is destroyed it is the
 * active holder, so the activity can report progress while it goes to the background.
 */
class VideoPlayerFragment(val url: String) : Fragment(), ViewControllerFragmentHolder,
        ViewControllerFragmentHolder.ViewController {

    /**
     * One tracker per fragment instance, handed out by adProgressTracker.
     */
    private val tracker = AdProgressTracker()

    override val viewController: ViewControllerFragmentHolder.ViewController
        get() = this

    override fun adProgressTracker(): Any = tracker

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            VideoView(inflater.context).apply {
                setVideoURI(Uri.parse(url))
                // Playback starts as soon as the view is made, before the fragment is resumed.
                start()
            }

    override fun onResume() {
        super.onResume()
        // Set on every resume, so the fragment resumed last is the current holder.
        ActiveFragmentHolder.current = this
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleared only while still this one, so a holder set since is kept.
        if (ActiveFragmentHolder.current === this) {
            ActiveFragmentHolder.current = null
        }
    }
}
