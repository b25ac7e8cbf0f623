package com.draratix.android.sdk.videoplayer

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory

/**
 * Gives [VideoPlayerFragment] the URL to play; other fragments are made as usual.
 */
class VideoPlayerFragmentFactory(private val url: String) : FragmentFactory() {
    override fun instantiate(classLoader: ClassLoader, className: String): Fragment =
            if (className == VideoPlayerFragment::class.java.name) {
                VideoPlayerFragment(url)
            } else {
                super.instantiate(classLoader, className)
            }
}
