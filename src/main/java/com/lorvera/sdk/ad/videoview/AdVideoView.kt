/*
 * Base layout for an in-app video ad view that hands all playback work to a VideoAdPlayer which
 * subclasses assign. Subclasses must set player before anything reads it, because state, videoUrl,
 * destroy and the audio and play controls all go straight to it, and reading an unset lateinit
 * throws. Subclasses also provide the overlay show and hide methods and report most playback
 * events through AdVideoViewListener. In the layout editor, each constructor draws a gray
 * placeholder instead.
 */
package com.lorvera.sdk.ad.videoview

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.lorvera.sdk.model.LorveraAdOptions
import com.lorvera.sdk.utils.FunctionTag
import com.lorvera.sdk.utils.VideoAdPlayer
import com.lorvera.sdk.utils.debugLog

abstract class AdVideoView : RelativeLayout, VideoAdPlayer.Listener {

    /**
     * Events a host receives about the video ad. This class itself only sends onVideoAdReplay;
     * subclasses send the rest.
     */
    interface AdVideoViewListener {
        fun onVideoAdBuffer()
        fun onVideoAdBufferEnd()
        fun onVideoAdFail()
        fun onVideoAdFinish()
        fun onVideoAdInitiate()
        fun onVideoAdLanding()
        fun onVideoAdMute()
        fun onVideoAdPause()
        fun onVideoAdPlay()
        fun onVideoAdPlayProgress(progress: Int)
        fun onVideoAdReady()
        fun onVideoAdReplay()
        fun onVideoAdResize()
        fun onVideoAdUnmute()
        fun onVideoViewable()
    }

    /**
     * Abstract, so each subclass decides how the options are stored.
     */
    abstract var videoOptions: LorveraAdOptions?
    protected lateinit var player: VideoAdPlayer
    protected val state: VideoAdPlayer.State get() = player.state
    var listener: AdVideoViewListener? = null
    /**
     * Reads and writes go straight through to the player, so the URL is stored only there. Setting
     * it before player is assigned throws.
     */
    open var videoUrl: String
        get() = player.videoUrl
        set(value) {
            player.videoUrl = value
        }

    /**
     * Open flag that nothing in this class reads.
     */
    open var noLanding = false

    /**
     * Only subclasses (and HKAdVideoView's audio button) may set these; toggleAudioState, mute and
     * unmute here leave them unchanged.
     */
    var userClickedAudioButton = false
        internal set
    var userClickedPauseButton = false
        protected set

    /**
     * overlayShowing starts true and isViewable starts false. This class never changes either one;
     * subclasses keep them up to date.
     */
    protected var overlayShowing = true
    protected var isViewable = false

    /**
     * Quartile flags, each false until a subclass sets it. Nothing in this class resets them,
     * replay included.
     */
    protected var hasPlayed25 = false
    protected var hasPlayed50 = false
    protected var hasPlayed75 = false

    /**
     * makePreview runs in every constructor before any subclass initializer has assigned player,
     * so it must not touch player.
     */
    constructor(context: Context) : super(context) {
        makePreview()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        makePreview()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        makePreview()
    }

    abstract fun hideOverlay()
    protected abstract fun overlayGone()
    protected abstract fun overlayVisible()
    abstract fun showOverlay()

    open fun destroy() {
        debugLog(this, "destroy()", FunctionTag.VIDEO)
        player.destroy()
    }

    // Placeholder shown only in the layout editor
    protected fun makePreview() {
        // Outside the layout editor nothing is added, so at run time the view starts empty until a
        // subclass fills it.
        if (isInEditMode) {
            val textview = TextView(context)
            textview.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            textview.gravity = Gravity.CENTER
            textview.textSize = 32f
            textview.setTextColor(Color.GRAY)
            setBackgroundColor(Color.DKGRAY)
            textview.text = "Video View"
            addView(textview)
        }
    }

    /**
     * Returns whatever player.mute() returns. unmute below works the same way.
     */
    open fun mute() = player.mute()

    open fun pauseByAutoPause() {
        player.pauseByAutoPause()
    }

    open fun playByAutoPause() {
        player.playByAutoPause()
    }

    /**
     * The player restarts first, and only then is onVideoAdReplay sent, provided a listener is
     * set.
     */
    open fun replay() {
        player.replay()
        listener?.onVideoAdReplay()
    }

    /**
     * The choice follows the player's own mute property, so it stays correct even if the player
     * was muted elsewhere. No listener event is sent from here.
     */
    open fun toggleAudioState() {
        if (player.mute) {
            player.unmute()
        } else {
            player.mute()
        }
    }

    open fun unmute() = player.unmute()
}
