/*
 * Drives an ad video player view: it inflates the player layout, builds a VideoAdPlayer on the
 * layout's TextureView and registers itself as that player's listener, so each onVideo* callback
 * updates the controls and forwards an event to the view's listener. Setting videoOptions chooses
 * autoplay and how the audio and landing buttons appear. The control overlay is tracked by
 * overlayShowing: showOverlay fades it in and, while the video plays, schedules a hide through a
 * one-shot Timer whose task calls hideOverlay off the UI thread, so both post their view work with
 * runOnUiThread. overlayGone and overlayVisible apply the hidden and shown states at once, and the
 * fade animation listeners call them.
 */
package com.lorvera.sdk.ad.videoview

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.util.AttributeSet
import android.view.TextureView
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.lorvera.sdk.R
import com.lorvera.sdk.model.LorveraAdOptions
import com.lorvera.sdk.utils.VideoAdPlayer
import com.lorvera.sdk.utils.debugLog
import java.util.Timer
import java.util.TimerTask

class HKAdVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AdVideoView(context, attrs, defStyleAttr) {
    /**
     * Loaded in init only outside edit mode; showOverlay and hideOverlay start them, and their
     * listeners move overlayShowing and the views between the shown and hidden states.
     */
    private lateinit var overlayFadeIn: Animation
    private lateinit var overlayFadeOut: Animation
    private var hideOverlayTimer: Timer? = null
    private var hideOverlayTimerTask: TimerTask? = null
    /**
     * Looked up again on each access rather than cached.
     */
    private val videoAudioButton get() = findViewById<RelativeLayout>(R.id.videoAudioButton)
    private val videoLandingButton get() = findViewById<RelativeLayout>(R.id.videoLandingButton)
    private val videoLandingButtonText get() = findViewById<TextView>(R.id.videoLandingButtonText)

    init {
        inflate(context, R.layout.lorvera_video_ad_player, this)

        // In the layout editor only the inflated layout is drawn: no player, click listeners or
        // animations are created, so overlayFadeIn and overlayFadeOut stay uninitialised there.
        if (!isInEditMode) {
            setupClickListeners()
            initPlayer()

            overlayFadeIn = AnimationUtils.loadAnimation(context, R.anim.lorvera_video_control_fade_in)
            overlayFadeOut = AnimationUtils.loadAnimation(context, R.anim.lorvera_video_control_fade_out)

            // Fade-in applies the shown, clickable state as soon as it starts, so taps work during
            // the animation.
            overlayFadeIn.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                    overlayVisible()
                }
                override fun onAnimationRepeat(animation: Animation?) {}
                override fun onAnimationEnd(animation: Animation?) {}
            })

            // Fade-out clears overlayShowing at its start so button taps stop acting at once, and
            // applies the hidden state only when it ends.
            overlayFadeOut.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                    overlayShowing = false
                }
                override fun onAnimationRepeat(animation: Animation?) {}
                override fun onAnimationEnd(animation: Animation?) { overlayGone() }
            })

            // Runs after setupClickListeners because setOnClickListener makes a view clickable;
            // this call turns the overlay buttons back to unclickable so the view starts with the
            // overlay hidden.
            overlayGone()
        }
    }

    /**
     * Each assignment reapplies autoplay and button visibility; null only turns autoplay off and
     * leaves the buttons as they were.
     */
    override var videoOptions: LorveraAdOptions? = null
        set(value) {
            field = value

            applyAutoPlayMode()

            value?.let {
                if (it.audioButtonDisplayMode == LorveraAdOptions.ButtonDisplayMode.HIDE) {
                    videoAudioButton.visibility = View.GONE
                } else {
                    videoAudioButton.setOnClickListener(AudioButtonClickListener(it, this))
                    // These buttons start gone and appear only through overlayVisible. Shown
                    // buttons show again after options that hid them.
                    if (it.audioButtonDisplayMode == LorveraAdOptions.ButtonDisplayMode.SHOW_WITH_OVERLAY)
                        videoAudioButton.visibility = View.GONE
                    else
                        videoAudioButton.visibility = View.VISIBLE
                }

                // noLanding takes precedence over the options: the landing button stays gone
                // whatever landingButtonDisplayMode says.
                if (noLanding) {
                    videoLandingButton.visibility = View.GONE
                } else if (it.landingButtonDisplayMode == LorveraAdOptions.ButtonDisplayMode.HIDE) {
                    videoLandingButton.visibility = View.GONE
                } else {
                    videoLandingButton.setOnClickListener(LandingButtonClickListener(it, this))
                    if (it.landingButtonDisplayMode == LorveraAdOptions.ButtonDisplayMode.SHOW_WITH_OVERLAY)
                        videoLandingButton.visibility = View.GONE
                    else
                        videoLandingButton.visibility = View.VISIBLE
                    // Blank text, such as spaces only, falls back to the default string resource.
                    videoLandingButtonText.text = if (it.landingButtonText.isBlank())
                        resources.getString(R.string.lorvera_video_ad_landing_button_default_text)
                    else
                        it.landingButtonText
                }
            }
        }

    /**
     * Evaluated only when videoOptions is set: under WIFI_ONLY the network type is read once then,
     * so a later change of network does not change canAutoPlay. No active network counts as not
     * Wi-Fi.
     */
    private fun applyAutoPlayMode() {
        val mode = videoOptions?.autoPlayMode ?: LorveraAdOptions.AutoPlayMode.DISABLED
        player.canAutoPlay = when (mode) {
            LorveraAdOptions.AutoPlayMode.DISABLED -> false
            LorveraAdOptions.AutoPlayMode.WIFI_ONLY -> {
                val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val networkInfo = cm.activeNetworkInfo
                networkInfo != null && networkInfo.type == ConnectivityManager.TYPE_WIFI
            }
            LorveraAdOptions.AutoPlayMode.ENABLED -> true
        }
    }

    /**
     * Called from init; because this view becomes the player's listener, the player's events
     * arrive through the onVideo* overrides below.
     */
    private fun initPlayer() {
        val videoTextureView = findViewById<TextureView>(
            R.id.videoTextureView
        )
        player = VideoAdPlayer(
            context,
            videoTextureView
        )
        player.listener = this
    }

    /**
     * Tapping the overlay area shows the overlay. Play, pause and replay act only while
     * overlayShowing is true, so a tap on a hidden overlay just reveals it.
     */
    private fun setupClickListeners() {
        findViewById<RelativeLayout>(
            R.id.overlayControl
        ).setOnClickListener { showOverlay() }
        findViewById<ImageButton>(
            R.id.videoPlayButton
        ).setOnClickListener { if (overlayShowing) play() }
        findViewById<ImageButton>(
            R.id.videoPauseButton
        ).setOnClickListener {
            if (overlayShowing) {
                // Set before pause(), so it is already true by the time onVideoPause runs.
                userClickedPauseButton = true
                pause()
            }
        }
        findViewById<ImageButton>(
            R.id.videoReplayButton
        ).setOnClickListener { if (overlayShowing) replay() }
    }

    /**
     * Pauses only a playing video, leaving a paused or finished one as it is, then reports the
     * landing to the listener.
     */
    internal fun handleLanding() {
        if (player.state == VideoAdPlayer.State.PLAYING) player.pause()
        listener?.onVideoAdLanding()
    }

    /**
     * PLAYING shows pause and replay, PAUSED shows play and replay, FINISHED shows only replay,
     * and any other state shows only play.
     */
    private fun updateButtonVisibility() = when (player.state) {
        VideoAdPlayer.State.PLAYING -> {
            findViewById<ImageButton>(
                R.id.videoPlayButton
            ).visibility = View.GONE
            findViewById<ImageButton>(
                R.id.videoPauseButton
            ).visibility = View.VISIBLE
            findViewById<ImageButton>(
                R.id.videoReplayButton
            ).visibility = View.VISIBLE
        }
        VideoAdPlayer.State.PAUSED -> {
            findViewById<ImageButton>(
                R.id.videoPlayButton
            ).visibility = View.VISIBLE
            findViewById<ImageButton>(
                R.id.videoPauseButton
            ).visibility = View.GONE
            findViewById<ImageButton>(
                R.id.videoReplayButton
            ).visibility = View.VISIBLE
        }
        VideoAdPlayer.State.FINISHED -> {
            findViewById<ImageButton>(
                R.id.videoPlayButton
            ).visibility = View.GONE
            findViewById<ImageButton>(
                R.id.videoPauseButton
            ).visibility = View.GONE
            findViewById<ImageButton>(
                R.id.videoReplayButton
            ).visibility = View.VISIBLE
        }
        else -> {
            findViewById<ImageButton>(
                R.id.videoPlayButton
            ).visibility = View.VISIBLE
            findViewById<ImageButton>(
                R.id.videoPauseButton
            ).visibility = View.GONE
            findViewById<ImageButton>(
                R.id.videoReplayButton
            ).visibility = View.GONE
        }
    }

    /**
     * Does nothing unless the overlay is showing and the video plays, so a timer firing after a
     * pause leaves the overlay up. Usually called from the timer thread, so the view work is
     * posted; when context is not an Activity nothing is posted.
     */
    override fun hideOverlay() {
        if (overlayShowing && player.state == VideoAdPlayer.State.PLAYING) {
            debugLog(this, "Overlay views are hidden")
            (context as? Activity)?.runOnUiThread {
                findViewById<RelativeLayout>(
                    R.id.overlayControl
                ).startAnimation(overlayFadeOut)
                // Only buttons in SHOW_WITH_OVERLAY mode fade with the overlay; always-visible
                // ones stay.
                videoOptions?.let {
                    if (it.audioButtonDisplayMode == LorveraAdOptions.ButtonDisplayMode.SHOW_WITH_OVERLAY)
                        videoAudioButton.startAnimation(overlayFadeOut)
                    if (it.landingButtonDisplayMode == LorveraAdOptions.ButtonDisplayMode.SHOW_WITH_OVERLAY)
                        videoLandingButton.startAnimation(overlayFadeOut)
                }
            }
        }
    }

    /**
     * Hides the overlay at once, without animation, before the normal play handling.
     */
    override fun onVideoAutoPlay() {
        overlayGone()
        onVideoPlay()
    }

    override fun onVideoBuffer() {
        findViewById<ProgressBar>(
            R.id.videoLoadingIndicator
        ).visibility = View.VISIBLE
        listener?.onVideoAdBuffer()
    }

    override fun onVideoBufferEnd() {
        findViewById<ProgressBar>(
            R.id.videoLoadingIndicator
        ).visibility = View.INVISIBLE
        listener?.onVideoAdBufferEnd()
    }

    override fun onVideoError() {
        updateButtonVisibility()
        showOverlay()
        listener?.onVideoAdFail()
    }

    /**
     * showOverlay cancels any pending hide unless the player still reports PLAYING, so the overlay
     * stays up at the end.
     */
    override fun onVideoFinish() {
        updateButtonVisibility()
        showOverlay()
        // Clears userClickedAudioButton before calling mute().
        userClickedAudioButton = false
        mute()
        // Set to 100 directly because the last progress tick can land below the end.
        findViewById<ProgressBar>(
            R.id.videoProgressBar
        ).progress = 100
        listener?.onVideoAdFinish()
    }

    override fun onVideoInitiate() {
        listener?.onVideoAdInitiate()
    }

    override fun onVideoMute() {
        findViewById<ImageView>(
            R.id.videoAudioButtonOn
        ).visibility = View.GONE
        findViewById<ImageView>(
            R.id.videoAudioButtonOff
        ).visibility = View.VISIBLE
        listener?.onVideoAdMute()
    }

    override fun onVideoPause() {
        updateButtonVisibility()
        showOverlay()
        listener?.onVideoAdPause()
    }

    override fun onVideoPlay() {
        updateButtonVisibility()
        findViewById<ProgressBar>(
            R.id.videoLoadingIndicator
        ).visibility = View.GONE
        // 2000 ms; when it fires, the overlay fades only if it is still showing and the video
        // still plays.
        scheduleHideOverlay(500 * 4)
        listener?.onVideoAdPlay()
    }

    override fun onVideoPlayProgress(progress: Int) {
        // Progress and player.duration share a unit, and raw progress is also compared with 2000
        // below. Example: duration 8000 and progress 2000 give 2000*100/8000 = 25, which fires
        // both the viewable event and the 25 mark. Integer division truncates, so progress 1999
        // gives 24.
        val realProgress = progress * 100 / player.duration
        findViewById<ProgressBar>(
            R.id.videoProgressBar
        ).progress = realProgress
        // The flags are set only while a listener exists, so a threshold passed with no listener
        // still fires later if one is attached and the threshold still holds.
        listener?.let {
            if (!isViewable && progress >= 500 * 4) {
                isViewable = true
                it.onVideoViewable()
            }
            // At most one quartile fires per tick, highest first: a jump from 20 to 80 fires 75
            // now, then 50 and 25 on the next two ticks.
            if (!hasPlayed75 && realProgress >= 75) {
                hasPlayed75 = true
                it.onVideoAdPlayProgress(75)
            } else if (!hasPlayed50 && realProgress >= 50) {
                hasPlayed50 = true
                it.onVideoAdPlayProgress(50)
            } else if (!hasPlayed25 && realProgress >= 25) {
                hasPlayed25 = true
                it.onVideoAdPlayProgress(25)
            }
        }
    }

    /**
     * The video starts muted; the overlay is shown without a fade and no hide is scheduled.
     */
    override fun onVideoReady() {
        player.mute()
        updateButtonVisibility()
        overlayVisible()
        findViewById<ProgressBar>(
            R.id.videoLoadingIndicator
        ).visibility = View.GONE
        listener?.onVideoAdReady()
    }

    override fun onVideoUnmute() {
        findViewById<ImageView>(
            R.id.videoAudioButtonOn
        ).visibility = View.VISIBLE
        findViewById<ImageView>(
            R.id.videoAudioButtonOff
        ).visibility = View.GONE
        listener?.onVideoAdUnmute()
    }

    /**
     * overlayControl keeps its visibility and only turns transparent, so it still receives the
     * taps that call showOverlay.
     */
    override fun overlayGone() {
        findViewById<RelativeLayout>(
            R.id.overlayControl
        ).alpha = 0f
        findViewById<ImageButton>(
            R.id.videoPlayButton
        ).isClickable = false
        findViewById<ImageButton>(
            R.id.videoPauseButton
        ).isClickable = false
        findViewById<ImageButton>(
            R.id.videoReplayButton
        ).isClickable = false
        // Buttons in other modes keep the visibility set by videoOptions.
        videoOptions?.let {
            if (it.audioButtonDisplayMode == LorveraAdOptions.ButtonDisplayMode.SHOW_WITH_OVERLAY) {
                findViewById<RelativeLayout>(
                    R.id.videoAudioButton
                ).visibility = View.GONE
                findViewById<RelativeLayout>(
                    R.id.videoAudioButton
                ).isClickable = false
            }
            if (it.landingButtonDisplayMode == LorveraAdOptions.ButtonDisplayMode.SHOW_WITH_OVERLAY) {
                findViewById<RelativeLayout>(
                    R.id.videoLandingButton
                ).visibility = View.GONE
                findViewById<RelativeLayout>(
                    R.id.videoLandingButton
                ).isClickable = false
            }
        }
        overlayShowing = false
    }

    override fun overlayVisible() {
        findViewById<RelativeLayout>(
            R.id.overlayControl
        ).alpha = 1f
        findViewById<ImageButton>(
            R.id.videoPlayButton
        ).isClickable = true
        findViewById<ImageButton>(
            R.id.videoPauseButton
        ).isClickable = true
        findViewById<ImageButton>(
            R.id.videoReplayButton
        ).isClickable = true
        videoOptions?.let {
            if (it.audioButtonDisplayMode == LorveraAdOptions.ButtonDisplayMode.SHOW_WITH_OVERLAY) {
                findViewById<RelativeLayout>(
                    R.id.videoAudioButton
                ).visibility = View.VISIBLE
                findViewById<RelativeLayout>(
                    R.id.videoAudioButton
                ).isClickable = true
            }
            if (it.landingButtonDisplayMode == LorveraAdOptions.ButtonDisplayMode.SHOW_WITH_OVERLAY) {
                findViewById<RelativeLayout>(
                    R.id.videoLandingButton
                ).visibility = View.VISIBLE
                findViewById<RelativeLayout>(
                    R.id.videoLandingButton
                ).isClickable = true
            }
        }
        overlayShowing = true
    }

    fun pause() {
        player.pause()
    }

    fun play() {
        player.play()
    }

    /**
     * overlayShowing is checked on the calling thread but set inside the posted block, before the
     * fade starts.
     */
    override fun showOverlay() {
        if (!overlayShowing) {
            debugLog(this, "Overlay views are shown")
            (context as? Activity)?.runOnUiThread {
                overlayShowing = true
                findViewById<RelativeLayout>(
                    R.id.overlayControl
                ).startAnimation(overlayFadeIn)
                videoOptions?.let {
                    if (it.audioButtonDisplayMode == LorveraAdOptions.ButtonDisplayMode.SHOW_WITH_OVERLAY)
                        videoAudioButton.startAnimation(overlayFadeIn)
                    if (it.landingButtonDisplayMode == LorveraAdOptions.ButtonDisplayMode.SHOW_WITH_OVERLAY)
                        videoLandingButton.startAnimation(overlayFadeIn)
                }
                // While playing, this restarts the 2000 ms hide countdown; otherwise any pending
                // hide is cancelled so the overlay stays up while the video is paused, finished or
                // failed.
                if (player.state == VideoAdPlayer.State.PLAYING)
                    scheduleHideOverlay(500 * 4)
                else
                    cancelHideTimer()
            }
        }
    }

    // Hides the overlay once the given delay (in milliseconds) has passed.
    @Synchronized
    internal fun scheduleHideOverlay(delay: Long) {
        // Cancels any pending hide first, so only the latest delay counts; each call creates a new
        // Timer with its own thread.
        cancelHideTimer()
        hideOverlayTimer = Timer()
        hideOverlayTimerTask = object : TimerTask() {
            override fun run() {
                // Runs on the Timer's background thread, which is why hideOverlay posts to the UI
                // thread. Below, a plain this would mean the task, so the lock names the view
                // explicitly, and the identity check compares this task with the one now stored.
                hideOverlay()
                // Cancelling the one-shot Timer ends its background thread once the task has run. A
                // hide scheduled meanwhile has cancelled this one's Timer and stays pending.
                synchronized(this@HKAdVideoView) { if (hideOverlayTimerTask === this) cancelHideTimer() }
            }
        }
        hideOverlayTimer?.schedule(hideOverlayTimerTask, delay)
    }

    @Synchronized
    private fun cancelHideTimer() {
        // Null-safe, so it does nothing harmful when no hide is pending; cancelling the Timer as
        // well ends its thread even if the task never ran.
        hideOverlayTimerTask?.cancel()
        hideOverlayTimerTask = null
        hideOverlayTimer?.cancel()
        hideOverlayTimer = null
    }
}
