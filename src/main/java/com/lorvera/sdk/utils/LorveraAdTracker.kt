/*
 * Reports video ad events for one ad per session: createTrackingSession stores the ad model, ad
 * code and content, trackVideoAction filters each event by a rule per action, and sendVideoAction
 * sends what passes at most once per session. Sending first fetches the Google advertising id
 * asynchronously, then executes a NetworkManager video tracking call built from that id, the ad
 * code, the action's wire value and the creative id. Every tracking call needs an open session,
 * and clear must run before a new session can be created.
 */
package com.lorvera.sdk.utils

import android.content.Context
import com.lorvera.sdk.ad.content.AdContent
import com.lorvera.sdk.ad.content.VideoBanner
import com.lorvera.sdk.ad.content.VideoInterstitial
import com.lorvera.sdk.google.GoogleAdvertisingId
import com.lorvera.sdk.model.LorveraAd
import com.lorvera.sdk.network.NetworkManager

internal class LorveraAdTracker {

    /**
     * Wire value sent for each event; toString returns it, so PORTRAIT_TO_LANDSCAPE goes out as
     * p2l.
     */
    enum class VideoAction(val value: String) {
        INIT("init"),
        LOAD("load"),
        BUFFER_START("bufferStart"),
        BUFFER_FINISH("bufferFinish"),
        ERROR("error"),
        CLICK("click"),
        MUTE("mute"),
        UNMUTE("unmute"),
        PORTRAIT_TO_LANDSCAPE("p2l"),
        LANDSCAPE_TO_PORTRAIT("l2p"),
        PAUSE("pause"),
        PLAY("play"),
        REPLAY("replay"),
        END("end"),
        VIEWABLE("viewable"),
        PLAYED_25("play25"),
        PLAYED_50("play50"),
        PLAYED_75("play75"),
        FULLSCREEN("fullscreen"),
        INLINE("inline");

        override fun toString() = value
    }

    /**
     * Gates every tracking method; set by createTrackingSession and reset only by clear.
     */
    var sessionCreated = false
        private set
    private var impressionTracked: Boolean = false
    /**
     * Actions already sent in this session; sendVideoAction uses it to send each action at most
     * once, and the PLAY and LANDSCAPE_TO_PORTRAIT rules read it.
     */
    private val trackedActions = mutableSetOf<VideoAction>()

    // The following arguments are consumed in tracking.
    private lateinit var model: LorveraAd
    private lateinit var adCode: String
    private lateinit var adContent: AdContent

    /**
     * Does nothing when no session is open; the stored model, code and content stay in place until
     * the next session overwrites them.
     */
    fun clear() {
        if (sessionCreated) {
            debugLog(this, "$adCode-${model.token} clear()")
            trackedActions.clear()
            sessionCreated = false
        }
    }

    /**
     * Create a tracking session of ad.
     */
    fun createTrackingSession(
        model: LorveraAd,
        adCode: String,
        adContent: AdContent
    ) {
        // A second call without clear keeps the first session's model, code and content and only
        // logs an error.
        if (!sessionCreated) {
            sessionCreated = true
            this.model = model
            this.adCode = adCode
            this.adContent = adContent
            debugLog(this, "$adCode-${model.token} createTrackingSession()")
        } else {
            errorLog(this, "Session already created. Please check for missing tracker clear or duplicate calls.")
        }
    }

    fun trackImpression() {
        if (!sessionCreated) {
            errorLog(this, "Tracking session not created.")
            return
        }

        if (!impressionTracked) {
            impressionTracked = true
        }
    }

    /**
     * Track video events.
     *
     * @param context the context used to obtain the advertising id.
     */
    fun trackVideoAction(context: Context, action: VideoAction) {
        if (!sessionCreated) {
            errorLog(this, "Tracking session not created.")
            return
        }

        debugLog(this, "$adCode-${model.token} trackVideoAction($action)")

        try {
            // Actions with no branch here, such as LOAD, MUTE, BUFFER_START, BUFFER_FINISH,
            // FULLSCREEN and INLINE, reach the else branch and are never sent.
            when (action) {
                VideoAction.INIT, VideoAction.ERROR, VideoAction.CLICK -> {
                    sendVideoAction(context, action)
                }
                VideoAction.UNMUTE -> {
                    // Unmute is sent only when the video view records that the user pressed the
                    // audio button; content that is neither VideoBanner nor VideoInterstitial
                    // counts as no press.
                    val userClickedAudioButton = when (adContent) {
                        is VideoBanner -> {
                            (adContent as VideoBanner).getVideoView().userClickedAudioButton
                        }
                        is VideoInterstitial -> {
                            (adContent as VideoInterstitial).adVideoView.userClickedAudioButton
                        }
                        else -> false
                    }

                    if (userClickedAudioButton) {
                        sendVideoAction(context, action)
                    }
                }

                VideoAction.PORTRAIT_TO_LANDSCAPE -> {
                    sendVideoAction(context, action)
                }

                VideoAction.LANDSCAPE_TO_PORTRAIT -> {
                    // Sent only after a PORTRAIT_TO_LANDSCAPE has been sent in this session, so a
                    // return to portrait with no prior rotation sends nothing.
                    if (trackedActions.contains(VideoAction.PORTRAIT_TO_LANDSCAPE)) {
                        sendVideoAction(context, action)
                    }
                }

                VideoAction.PAUSE -> {
                    val userClickedPauseButton = when (adContent) {
                        is VideoBanner -> {
                            (adContent as VideoBanner).getVideoView().userClickedPauseButton
                        }
                        is VideoInterstitial -> {
                            (adContent as VideoInterstitial).adVideoView.userClickedPauseButton
                        }
                        else -> false
                    }

                    if (userClickedPauseButton) {
                        sendVideoAction(context, action)
                    }
                }

                VideoAction.PLAY -> {
                    if (!trackedActions.contains(VideoAction.PLAY)) {
                        sendVideoAction(context, action)
                    }
                }

                VideoAction.REPLAY, VideoAction.END -> {
                    sendVideoAction(context, action)
                }

                VideoAction.VIEWABLE,
                VideoAction.PLAYED_25,
                VideoAction.PLAYED_50,
                VideoAction.PLAYED_75 -> {
                    sendVideoAction(context, action)
                }

                else -> return
            }
        } catch (e: Exception) {
            // Any exception from the view lookups or from sending is logged and swallowed, so it
            // never reaches the caller.
            errorLog(this, "trackVideoAction() failed.", e)
        }
    }

    private fun sendVideoAction(context: Context, action: VideoAction) {
        if (!trackedActions.contains(action)) {
            // The action is recorded before the advertising id arrives, so a repeat call while the
            // request is pending sends nothing, and the action is not sent again in this session
            // even if that request fails.
            trackedActions.add(action)

            GoogleAdvertisingId.get(context) { adId, isLimitedAdTracking ->
                val videoTrackingCaller = NetworkManager.getVideoTrackingCaller(
                adCode,
                "mam-video",
                action.toString(),
                adId,
                isLimitedAdTracking,
                model.creativeId
                )

                videoTrackingCaller.exec { response ->
                    debugLog(this, "$adCode-${model.token} track Video action $action - response $response.")
                }
            }
        }
    }
}
