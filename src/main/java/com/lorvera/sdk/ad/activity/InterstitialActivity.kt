/*
 * Shows a full-screen interstitial whose content view and controller are looked up in
 * InterstitialControllerCache by the key in the launching intent. onCreate attaches that view,
 * wires its close button and web view callbacks back to this activity, and makes the controller
 * the Listener that receives show, close and mute events. onStart starts the close countdown from
 * the ad config, reports the show and shows the overlay, and onStop hides the overlay and reports
 * the close. The close button and back key only dismiss the ad once the countdown has reached
 * zero, and leaving the foreground finishes the activity.
 */
package com.lorvera.sdk.ad.activity

import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import com.lorvera.sdk.R
import com.lorvera.sdk.ad.LorveraInterstitial
import com.lorvera.sdk.ad.content.AdContent
import com.lorvera.sdk.ad.content.CloseButton
import com.lorvera.sdk.ad.content.HTMLInterstitial
import com.lorvera.sdk.ad.content.VideoInterstitial
import com.lorvera.sdk.ad.webview.AdWebView
import com.lorvera.sdk.model.LorveraAd
import com.lorvera.sdk.model.LorveraAdConfig
import com.lorvera.sdk.utils.InterstitialControllerCache
import com.lorvera.sdk.utils.OverlayManager
import com.lorvera.sdk.utils.debugLog
import com.lorvera.sdk.utils.errorLog

class InterstitialActivity : Activity(), AdWebView.InteractionListener {

    /**
     * Prefix for log lines; it is still empty when either lookup in onCreate fails, so those error
     * logs print no identifier.
     */
    private var identifier = ""

    /**
     * Set only when the controller has a model; while it is null no countdown starts, so the close
     * button and back key work at once.
     */
    private var config: LorveraAdConfig? = null
    private var listener: Listener? = null

    /**
     * Assigned only once the content view is found; the back press and the show and hide callbacks
     * read it directly.
     */
    private lateinit var closeButton: CloseButton

    private fun startCloseCountdown() {
        // Start close countdown
        config?.let { config ->
            if (config.closeTimeout > 0) {
                closeButton.setCountDown(config.closeTimeout)
                closeButton.startCountDown(this)
            }
        }
    }

    /**
     * Shared exit path for the close button, back key and onAdClose; the transition override after
     * finish replaces the default exit animation with the hold and close pair.
     */
    internal fun close() {
        debugLog(this, "$identifier Interstitial close")
        finish()
        overridePendingTransition(R.anim.lorvera_activity_hold, R.anim.lorvera_activity_close)
    }

    override fun onAdClose() {
        close()
    }

    override fun onBackPressed() {
        // Back is ignored while the countdown is still above zero.
        if (closeButton.isCountingDown().not()) {
            close()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The key must name a controller cached before launch; a missing controller or content
        // view logs an error and finishes the activity.
        val controllerKey: String = intent.getStringExtra(INTERSTITIAL_CONTROLLER_KEY)
        val controller: LorveraInterstitial? = InterstitialControllerCache.get(controllerKey)

        if (controller != null) {
            val adContentView: AdContent? = controller.adContentView
            if (adContentView != null) {
                setContentView(adContentView)

                closeButton = adContentView.getCloseButton()
                closeButton.setOnClickListener {
                    close()
                }

                identifier = controller.identifier
                listener = controller

                // Set to portrait by default, video ads allow user rotation later
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

                // Get settings
                controller.model?.let { model ->
                    config = model.config

                    // Video ads start locked to portrait; after 2000 ms the user's rotation
                    // setting applies, unless the activity is already finishing.
                    if (model.adType == LorveraAd.Type.VIDEO) {
                        // Let the user rotate the screen after 2 seconds if the activity is still open
                        Handler().postDelayed({
                            if (isFinishing.not()) {
                                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
                            }
                        }, 2000)
                    }
                }

                // Both content types route their web view's close, close-button visibility and
                // video mute events to this activity.
                if (adContentView is HTMLInterstitial) {
                    adContentView.getAdWebView()?.setInteractionListener(this)
                }

                if (adContentView is VideoInterstitial) {
                    adContentView.adWebView.setInteractionListener(this)
                }
            } else {
                errorLog(
                    this,
                    "$identifier Interstitial closed unexpectedly, ad content is null."
                )
                finish()
            }
        } else {
            errorLog(
                this,
                "$identifier Interstitial closed unexpectedly, controller of key '$controllerKey' is null."
            )
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dropping the controller reference stops any later web view mute callback from reaching
        // it.
        listener = null
    }

    override fun onHideCloseButton() {
        closeButton.hide()
    }

    /**
     * Any move out of the foreground finishes the interstitial, so it is not shown again on
     * return; onStop then reports the close.
     */
    override fun onPause() {
        super.onPause()
        finish()
    }

    override fun onShowCloseButton() {
        closeButton.show()
    }

    /**
     * Runs on each start, resetting the countdown to the configured timeout before notifying the
     * controller and showing the overlay.
     */
    override fun onStart() {
        super.onStart()

        startCloseCountdown()

        listener?.onInterstitialShow()

        OverlayManager.showOverlay(this)
    }

    override fun onStop() {
        super.onStop()

        OverlayManager.hideOverlay(this)

        listener?.onInterstitialClose()
    }

    override fun onAdCloseFromFullScreen() {
        // Do nothing
    }

    override fun onAdFullScreen() {
        // Do nothing
    }

    override fun onWebVideoMute() {
        listener?.onInterstitialWebVideoMute()
    }

    override fun onWebVideoUnmute() {
        listener?.onInterstitialWebVideoUnmute()
    }

    companion object {
        const val INTERSTITIAL_CONTROLLER_KEY = "INTERSTITIAL_CONTROLLER_KEY"
    }

    interface Listener {
        fun onInterstitialClose()
        fun onInterstitialShow()
        fun onInterstitialWebVideoMute()
        fun onInterstitialWebVideoUnmute()
    }
}
