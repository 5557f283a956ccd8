/*
 * Builds a video interstitial ad view whose layout, close button, video player and HTML web view
 * are chosen by the settings locale: one layout for JP and another for every other locale. When
 * the device rotates to landscape, it hides the web view, may unmute the video and makes the
 * hosting window fullscreen. Any other orientation reverses these steps. The optional listener is
 * told of each switch.
 */
package com.lorvera.sdk.ad.content

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.lorvera.sdk.R
import com.lorvera.sdk.ad.videoview.AdVideoView
import com.lorvera.sdk.ad.videoview.HKAdVideoView
import com.lorvera.sdk.ad.videoview.JPAdVideoView
import com.lorvera.sdk.ad.webview.AdWebView
import com.lorvera.sdk.settings.LorveraSettingsManager
import com.lorvera.sdk.utils.warningLog

class VideoInterstitial(context: Context): AdContent(context) {

    /**
     * Bound once in init to the close-button container of the inflated layout; the JP layout and
     * the other layout use different ids.
     */
    private val closeButton: CloseButton
    override fun getCloseButton() = closeButton

    interface OrientationListener{
        fun onContentToPortrait()
        fun onContentToLandscape()
    }

    /**
     * When false, orientation changes leave the web view's visibility alone; setHasWebView keeps
     * this flag and the actual visibility in step.
     */
    private var hasWebView = true

    var orientationListener: OrientationListener? = null

    /**
     * The layout must be inflated into this view before the findViewById lookup for the close
     * button, or the container would not be found.
     */
    init{
        when(LorveraSettingsManager.locale){
            LorveraSettingsManager.Locale.JP -> LayoutInflater.from(context).inflate(R.layout.lorvera_video_interstitial_jp, this, true)
            else -> LayoutInflater.from(context).inflate(R.layout.lorvera_video_interstitial, this, true)
        }
        contentDescription = "Lorvera Interstitial"
        closeButton = when(LorveraSettingsManager.locale){
            LorveraSettingsManager.Locale.JP -> CloseButton(findViewById<View>(R.id.jpCloseButtonView) as ViewGroup)
            else -> CloseButton(findViewById<View>(R.id.closeButtonView) as ViewGroup)
        }
    }

    override fun destroy() {
        adWebView.release()
        adWebView.destroy()
        adVideoView.listener = null
        adVideoView.destroy()
        closeButton.stopCloseCountdown()
        orientationListener = null
    }

    /**
     * Looked up again on every access rather than cached, so it relies on the locale still
     * matching the one used at inflation.
     */
    val adVideoView: AdVideoView
        get() {
            return when (LorveraSettingsManager.locale) {
                LorveraSettingsManager.Locale.JP -> findViewById<JPAdVideoView>(R.id.jpVideoView)
                else -> findViewById<HKAdVideoView>(R.id.videoView)
            }
        }

    val adWebView: AdWebView
        get() {
            return when (LorveraSettingsManager.locale) {
                LorveraSettingsManager.Locale.JP -> findViewById<AdWebView>(R.id.jpHTMLWebView)
                else -> findViewById<AdWebView>(R.id.HTMLWebView)
            }
        }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // Window flags go through the parent's context, not this view's own; with no parent or a
        // non-Activity context only the flag step is skipped.
        val parentView = parent as? View
        val activity = parentView?.getContext()
        // A null config or any orientation other than landscape takes the portrait branch.
        if(Configuration.ORIENTATION_LANDSCAPE == newConfig?.orientation){
            if(hasWebView) adWebView.visibility = View.GONE
            // Audio follows orientation only until the user has pressed the audio button; after
            // that their choice is kept in both branches.
            if(!adVideoView.userClickedAudioButton) adVideoView.unmute()
            if(activity is Activity){
                activity.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }
            orientationListener?.onContentToLandscape()
        }else{
            if(hasWebView) adWebView.visibility = View.VISIBLE
            if(!adVideoView.userClickedAudioButton) adVideoView.mute()
            if(activity is Activity){
                @Suppress("DEPRECATION")
                activity.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }
            orientationListener?.onContentToPortrait()
        }
    }

    override fun showWithSize(width: Int, height: Int) {warningLog(this, "showWithSize() has no effect on Video Interstitial")}

    /**
     * Applies visibility at once, so false hides the web view right away instead of at the next
     * rotation.
     */
    fun setHasWebView(value: Boolean){
        hasWebView = value
        adWebView.visibility = if (hasWebView) View.VISIBLE else View.GONE
    }

    fun getHasWebView(): Boolean{
        return hasWebView
    }

}
