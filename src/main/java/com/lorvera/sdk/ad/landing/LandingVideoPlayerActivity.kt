/*
 * Uses a VideoView as the whole content, with a MediaController, and starts playback at once. It
 * closes on completion or on back, finishing with the SDK's hold and close animations.
 * OverlayManager's overlay is shown on start and hidden on stop, so it is up only while the
 * activity is visible.
 */
package com.lorvera.sdk.ad.landing

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.widget.MediaController
import android.widget.VideoView
import com.lorvera.sdk.R
import com.lorvera.sdk.utils.OverlayManager

/**
 * Plays an ad's landing video (extra LANDING_VIDEO_URL) full screen with the platform's controls.
 */
class LandingVideoPlayerActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val videoView = VideoView(this)
        setContentView(videoView)
        videoView.setMediaController(MediaController(this))
        videoView.setOnCompletionListener { close() }
        videoView.setVideoURI(Uri.parse(intent.getStringExtra("LANDING_VIDEO_URL")))
        videoView.start()
    }

    override fun onBackPressed() {
        close()
    }

    private fun close() {
        finish()
        // Called right after finish, this picks the animations for leaving this activity.
        overridePendingTransition(R.anim.lorvera_activity_hold, R.anim.lorvera_activity_close)
    }

    override fun onStart() {
        super.onStart()
        OverlayManager.showOverlay(this)
    }

    override fun onStop() {
        super.onStop()
        OverlayManager.hideOverlay(this)
    }
}
