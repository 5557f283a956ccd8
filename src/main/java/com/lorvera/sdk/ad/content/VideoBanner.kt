/*
 * Video banner content whose layout, video view and close button ids depend on the locale in
 * LorveraSettingsManager: JP uses the JP layout with JPAdVideoView, and any other locale uses the
 * default layout with HKAdVideoView. The close button starts hidden and the video view is
 * collapsed to a height of 1 until showWithSize sets the real size and shows the button.
 */
package com.lorvera.sdk.ad.content

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.lorvera.sdk.R
import com.lorvera.sdk.ad.videoview.AdVideoView
import com.lorvera.sdk.ad.videoview.HKAdVideoView
import com.lorvera.sdk.ad.videoview.JPAdVideoView
import com.lorvera.sdk.settings.LorveraSettingsManager

class VideoBanner : AdContent {

    private val videoView: AdVideoView
    private val closeButton: CloseButton

    constructor(context: Context) : super(context) {
        when (LorveraSettingsManager.locale) {
            LorveraSettingsManager.Locale.JP -> {
                LayoutInflater.from(context).inflate(R.layout.lorvera_video_banner_jp, this, true)
            }

            else -> {
                LayoutInflater.from(context).inflate(R.layout.lorvera_video_banner, this, true)
            }
        }

        contentDescription = "Lorvera Banner"

        // Each branch looks up the ids from the layout inflated for the same locale above.
        videoView = when (LorveraSettingsManager.locale) {
            LorveraSettingsManager.Locale.JP -> findViewById<JPAdVideoView>(R.id.jpAdVideoView)
            else -> findViewById<HKAdVideoView>(R.id.adVideoView)
        }

        val closeButtonView: ViewGroup = when (LorveraSettingsManager.locale) {
            LorveraSettingsManager.Locale.JP -> findViewById(R.id.jpCloseButtonView)
            else -> findViewById(R.id.closeButtonView)
        }
        closeButton = CloseButton(closeButtonView)

        closeButton.hide()

        // Collapse the video view until showWithSize is called
        videoView.layoutParams.height = 1
    }

    /**
     * Cancels the countdown timer before destroying the video view.
     */
    override fun destroy() {
        closeButton.stopCloseCountdown()
        videoView.destroy()
    }

    override fun getCloseButton(): CloseButton {
        return closeButton
    }

    fun getVideoView(): AdVideoView {
        return videoView
    }

    /**
     * Assigning the layout params back applies the new size, replacing the collapsed height of 1
     * set at construction.
     */
    override fun showWithSize(width: Int, height: Int) {
        val layoutParams = videoView.layoutParams
        layoutParams.height = height
        layoutParams.width = width
        videoView.layoutParams = layoutParams

        closeButton.show()
    }
}
