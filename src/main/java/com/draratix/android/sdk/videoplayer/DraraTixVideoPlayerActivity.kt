package com.draratix.android.sdk.videoplayer

import android.os.Bundle

import androidx.fragment.app.FragmentActivity

import com.draratix.android.R
import com.draratix.android.sdk.analytics.AdProgressState
import com.draratix.android.sdk.utility.DraraTixLog

import com.draratix.android.sdk.holder.ActiveFragmentHolder
import com.draratix.android.sdk.holder.ViewControllerFragmentHolder

import com.draratix.android.sdk.tracking.AdProgressListener

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * DraraTixVideoPlayerActivity plays the video whose URL is passed in the intent. The URL is handed to the
 * [VideoPlayerFragment] through the fragment factory installed on the support fragment manager.
 */
class DraraTixVideoPlayerActivity : FragmentActivity(), CoroutineScope {
    /**
     * Progress updates are launched on the main dispatcher via this scope.
     */
    private val coroutineScope = MainScope()

    override val coroutineContext: CoroutineContext
        get() = coroutineScope.coroutineContext

    /**
     * Flag to check that this is the first onResume of the activity [onResume].
     */
    private var isFirstResume: Boolean = true

    /**
     * Installs the fragment factory and adds the video player fragment.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // A missing URL finishes the activity at once; super.onCreate still runs first since an
        // Activity must call it.
        val url = intent.getStringExtra("com.draratix.android.VIDEO_URL")
        if (url == null) {
            DraraTixLog.d("URL argument was not passed to DraraTixVideoPlayerActivity")
            super.onCreate(savedInstanceState)
            finish()
            return
        }
        // The factory must be set before super.onCreate, because super restores saved fragments
        // through it and VideoPlayerFragment needs the URL it carries.
        supportFragmentManager.fragmentFactory = VideoPlayerFragmentFactory(url)
        super.onCreate(savedInstanceState)

        // If the Bundle is not null the activity is being created again, so finish this instance
        if (savedInstanceState != null) {
            // Execution continues after finish, so the layout is still set and a restored fragment
            // is reused rather than added again.
            finish()
        }

        setContentView(R.layout.draratix_video_layout)
        // Check if we already have a fragment instance
        val existingFragment =
                supportFragmentManager.findFragmentByTag(VideoPlayerFragment::class.java.simpleName) as VideoPlayerFragment?

        if (null == existingFragment) {
            // Instantiating through the installed factory passes the URL; the fragment is tagged
            // with its simple class name so the lookup above finds it after recreation.
            supportFragmentManager.fragmentFactory.instantiate(VideoPlayerFragment::class.java.classLoader!!,
                    VideoPlayerFragment::class.java.name).apply {
                supportFragmentManager.beginTransaction().add(R.id.draratix_video_player_parent,
                        this,
                        VideoPlayerFragment::class.java.simpleName).commit()
            } as VideoPlayerFragment
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()

        // A finishing activity is leaving for good, so no BACKGROUNDED update is sent.
        if (isFinishing) {
            return
        }

        launch {
            (ActiveFragmentHolder.current as ViewControllerFragmentHolder?)?.viewController?.adProgressTracker().apply {
                (this as AdProgressListener?)?.sendProgressUpdate(AdProgressState.BACKGROUNDED)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The first resume follows creation, not a return from background, so INPROGRESS is only
        // reported on later resumes.
        if (isFirstResume) {
            isFirstResume = false
            return
        }
        launch {
            (ActiveFragmentHolder.current as ViewControllerFragmentHolder?)?.viewController?.adProgressTracker()?.apply {
                (this as AdProgressListener).sendProgressUpdate(AdProgressState.INPROGRESS)
            }
        }
    }
}
