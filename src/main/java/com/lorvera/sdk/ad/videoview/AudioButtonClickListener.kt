/*
 * Sets the view's userClickedAudioButton flag before toggling its audio state. The overlay's hide
 * is rescheduled only in SHOW_WITH_OVERLAY mode; other display modes leave the overlay's timing
 * alone.
 */
package com.lorvera.sdk.ad.videoview

import android.view.View
import com.lorvera.sdk.model.LorveraAdOptions

/**
 * The audio button of an HKAdVideoView: switches the sound; a button shown with the overlay keeps
 * the overlay up for another 2 seconds.
 */
internal class AudioButtonClickListener(private val options: LorveraAdOptions, private val videoView: HKAdVideoView) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        videoView.userClickedAudioButton = true
        videoView.toggleAudioState()
        if (options.audioButtonDisplayMode == LorveraAdOptions.ButtonDisplayMode.SHOW_WITH_OVERLAY) {
            videoView.scheduleHideOverlay(500 * 4)
        }
    }
}
