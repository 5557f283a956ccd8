/*
 * Handles clicks on a video ad's landing button. In overlay mode it first reschedules hiding of
 * the overlay, and in every mode it then hands off to handleLanding.
 */
package com.lorvera.sdk.ad.videoview

import android.view.View
import com.lorvera.sdk.model.LorveraAdOptions

/**
 * The landing button of an HKAdVideoView: pauses the video and opens the ad's landing; a button
 * shown with the overlay keeps the overlay up for another 2 seconds first.
 */
internal class LandingButtonClickListener(private val options: LorveraAdOptions, private val videoView: HKAdVideoView) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        if (options.landingButtonDisplayMode == LorveraAdOptions.ButtonDisplayMode.SHOW_WITH_OVERLAY) {
            // 500 * 4 = 2000 ms. The other display modes leave the overlay schedule untouched.
            videoView.scheduleHideOverlay(500 * 4)
        }
        videoView.handleLanding()
    }
}
