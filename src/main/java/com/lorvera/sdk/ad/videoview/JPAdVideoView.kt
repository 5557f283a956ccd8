/*
 * A video ad view that inflates its layout, binds a VideoAdPlayer to the layout's TextureView and
 * switches between two states. In the playing state the overlay is transparent and the audio and
 * landing buttons show; in the overlay state the replay and center landing buttons are active.
 * Player callbacks arrive in the onVideo overrides, which update the indicators, progress and
 * overlay before forwarding to listener. The overlay fade-in calls overlayVisible when it starts,
 * and the fade-out calls overlayGone when it ends, with overlayShowing tracking the state.
 * Assigning videoOptions rebuilds the landing buttons and promotion text and sets the flags both
 * states read.
 */
package com.lorvera.sdk.ad.videoview

import android.app.Activity
import android.content.Context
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

class JPAdVideoView
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        AdVideoView(context, attrs, defStyleAttr) {
  override var videoOptions: LorveraAdOptions? = null
    set(value) {
      // Each assignment reapplies the options to the views. A null value hides the promotion text
      // but leaves the landing buttons and flags as they were, unless noLanding is set.
      field = value
      setupLandingButtons()
      setupPromotionText()
    }

  // These flags record whether a landing button was given text and a click handler. overlayGone
  // and overlayVisible only toggle a button whose flag is true.
  private var hasLanding = false
  private var hasCenterLanding = false

  private lateinit var overlayFadeIn: Animation
  private lateinit var overlayFadeOut: Animation
  private lateinit var fadeIn: Animation
  private lateinit var fadeOut: Animation

  init {
    // inflate layout
    View.inflate(context, R.layout.lorvera_video_ad_player_jp, this)

    // In the layout editor the player and the four animations are never created, so the lateinit
    // fields stay unset there.
    if (!isInEditMode) {
      // setup click listeners
      setupClickListeners()

      // initialize player
      initPlayer()
      // prepare animation
      overlayFadeIn = AnimationUtils.loadAnimation(context, R.anim.lorvera_video_control_fade_in)
      overlayFadeOut = AnimationUtils.loadAnimation(context, R.anim.lorvera_video_control_fade_out)
      // Switching to the visible state when the fade-in starts makes the replay and center buttons
      // clickable while the overlay is still fading in.
      overlayFadeIn.setAnimationListener(
              object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                  overlayVisible()
                }

                override fun onAnimationRepeat(animation: Animation?) {}

                override fun onAnimationEnd(animation: Animation?) {}
              }
      )
      overlayFadeOut.setAnimationListener(
              object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                  // Clearing the flag when the fade-out starts lets taps on the overlay toggle
                  // audio again during the fade, before overlayGone runs at the end.
                  overlayShowing = false
                }

                override fun onAnimationRepeat(animation: Animation?) {}

                override fun onAnimationEnd(animation: Animation?) {
                  overlayGone()
                }
              }
      )
      // These two instances have no listeners and only animate the small audio and landing buttons
      // opposite to the overlay.
      fadeIn = AnimationUtils.loadAnimation(context, R.anim.lorvera_video_control_fade_in)
      fadeOut = AnimationUtils.loadAnimation(context, R.anim.lorvera_video_control_fade_out)
    }
  }

  private fun initPlayer() {
    // assign player
    player = VideoAdPlayer(context, findViewById<TextureView>(R.id.videoTextureView))
    player.canAutoPlay = true
    player.listener = this@JPAdVideoView
  }

  private fun setupClickListeners() {
    // setup click listeners
    val overlayControl = findViewById<RelativeLayout>(R.id.overlayControl)
    // While the overlay is hidden, a tap anywhere on the overlay area toggles audio just as the
    // audio button does. While it is showing, the tap does nothing here.
    overlayControl.setOnClickListener {
      if (!overlayShowing) {
        userClickedAudioButton = true
        toggleAudioState()
      }
    }
    val audioButton = findViewById<RelativeLayout>(R.id.videoAudioButton)
    audioButton.setOnClickListener {
      if (!overlayShowing) {
        userClickedAudioButton = true
        toggleAudioState()
      }
    }
    val replayButton = findViewById<ImageButton>(R.id.videoReplayButton)
    replayButton.setOnClickListener { replay() }

    // clear overlay by default
    overlayGone()

    // hide center landing button
    findViewById<RelativeLayout>(R.id.videoCenterLandingButton).visibility = View.GONE
  }

  private fun openLanding() {
    listener?.onVideoAdLanding()
  }

  private fun setupLandingButtons() {
    // noLanding takes precedence over any button text in videoOptions and hides both landing
    // buttons.
    if (noLanding) {
      findViewById<RelativeLayout>(R.id.videoLandingButton).visibility = View.GONE
      findViewById<RelativeLayout>(R.id.videoCenterLandingButton).visibility = View.GONE
      hasLanding = false
      hasCenterLanding = false
    } else {
      // Non-blank text sets the label and the handler that forwards to listener. Blank or
      // whitespace-only text hides that button and clears its flag.
      videoOptions?.let {
        // button on overlay
        if (!it.landingButtonText.isBlank() && !noLanding) {
          findViewById<TextView>(R.id.videoLandingButtonText).text = it.landingButtonText
          findViewById<RelativeLayout>(R.id.videoLandingButton)
                  .setOnClickListener { openLanding() }
          hasLanding = true
        } else {
          findViewById<RelativeLayout>(R.id.videoLandingButton).visibility = View.GONE
          hasLanding = false
        }

        // button at center
        if (!it.centerLandingButtonText.isBlank() && !noLanding) {
          findViewById<TextView>(R.id.videoCenterLandingButtonText).text =
                  it.centerLandingButtonText
          findViewById<RelativeLayout>(R.id.videoCenterLandingButton)
                  .setOnClickListener { openLanding() }
          hasCenterLanding = true
        } else {
          findViewById<RelativeLayout>(R.id.videoCenterLandingButton).visibility = View.GONE
          hasCenterLanding = false
        }
      }
    }
  }

  private fun setupPromotionText() {
    // Null options fall through to the elvis branch, which hides the promotion text just as blank
    // text does.
    videoOptions?.let {
      if (it.promotionText.isBlank()) {
        findViewById<TextView>(R.id.videoPromotionText).visibility = View.GONE
      } else {
        findViewById<TextView>(R.id.videoPromotionText).text = it.promotionText
        findViewById<TextView>(R.id.videoPromotionText).visibility = View.VISIBLE
      }
    }
            ?: run { findViewById<TextView>(R.id.videoPromotionText).visibility = View.GONE }
  }

  override fun hideOverlay() {
    // Fading out only happens while the overlay is up and the player is PLAYING. The animations
    // are posted only when the context is an Activity, so otherwise nothing changes.
    if (overlayShowing && player.state == VideoAdPlayer.State.PLAYING) {
      debugLog(this, "Overlay views are hidden")
      (context as? Activity)?.runOnUiThread {
        findViewById<RelativeLayout>(R.id.overlayControl).startAnimation(overlayFadeOut)
        findViewById<RelativeLayout>(R.id.videoAudioButton).startAnimation(fadeIn)
        findViewById<RelativeLayout>(R.id.videoLandingButton).startAnimation(fadeIn)
      }
    }
  }

  // An automatic start is handled exactly like a user-started play.
  override fun onVideoAutoPlay() {
    onVideoPlay()
  }

  override fun onVideoBuffer() {
    // show loading indicator
    findViewById<ProgressBar>(R.id.videoLoadingIndicator).visibility = View.VISIBLE
    listener?.onVideoAdBuffer()
  }

  override fun onVideoBufferEnd() {
    // hide loading indicator
    findViewById<ProgressBar>(R.id.videoLoadingIndicator).visibility = View.INVISIBLE
    listener?.onVideoAdBufferEnd()
  }

  override fun onVideoError() {
    showOverlay()
    listener?.onVideoAdFail()
  }

  // The overlay returns, audio is muted and the earlier audio choice is forgotten. The bar is
  // forced to 100 because the last progress tick's integer percent can stop short of it.
  override fun onVideoFinish() {
    showOverlay()
    userClickedAudioButton = false
    mute()
    findViewById<ProgressBar>(R.id.videoProgressBar).progress = 100
    listener?.onVideoAdFinish()
  }

  override fun onVideoInitiate() {
    listener?.onVideoAdInitiate()
  }

  override fun onVideoMute() {
    // Only one of the two audio icons is visible at a time; onVideoUnmute performs the reverse
    // swap.
    findViewById<ImageView>(R.id.videoAudioButtonOn).visibility = View.GONE
    findViewById<ImageView>(R.id.videoAudioButtonOff).visibility = View.VISIBLE
    listener?.onVideoAdMute()
  }

  override fun onVideoPause() {
    listener?.onVideoAdPause()
  }

  override fun onVideoPlay() {
    findViewById<ProgressBar>(R.id.videoLoadingIndicator).visibility = View.GONE
    hideOverlay()
    listener?.onVideoAdPlay()
  }

  override fun onVideoPlayProgress(progress: Int) {
    // Integer percent of duration; for example, progress 7500 with duration 30000 gives 750000 /
    // 30000 = 25.
    val percent = (progress * 100) / player.duration
    findViewById<ProgressBar>(R.id.videoProgressBar).progress = percent

    // fire playing progress event if possible
    listener?.let {
      // At most one milestone fires per call, checking the highest first. If progress jumps from
      // 10% to 80%, this call reports 75, and the next two calls report 50 and then 25.
      when {
        !hasPlayed75 && percent >= 75 -> {
          hasPlayed75 = true
          it.onVideoAdPlayProgress(75)
        }
        !hasPlayed50 && percent >= 50 -> {
          hasPlayed50 = true
          it.onVideoAdPlayProgress(50)
        }
        !hasPlayed25 && percent >= 25 -> {
          hasPlayed25 = true
          it.onVideoAdPlayProgress(25)
        }
      }
    }
  }

  override fun onVideoReady() {
    // Playback always starts muted once the player is ready.
    player.mute()
    findViewById<ProgressBar>(R.id.videoLoadingIndicator).visibility = View.GONE
    listener?.onVideoAdReady()
  }

  override fun onVideoUnmute() {
    findViewById<ImageView>(R.id.videoAudioButtonOn).visibility = View.VISIBLE
    findViewById<ImageView>(R.id.videoAudioButtonOff).visibility = View.GONE
    listener?.onVideoAdUnmute()
  }

  // This is the playing state. The overlay is transparent, replay is disabled, the audio button
  // and any configured landing button are shown, and the center landing button is hidden.
  override fun overlayGone() {
    findViewById<RelativeLayout>(R.id.overlayControl).apply {
      alpha = 0f
    }
    findViewById<ImageButton>(R.id.videoReplayButton).apply {
      isClickable = false
    }
    findViewById<RelativeLayout>(R.id.videoAudioButton).apply {
      visibility = View.VISIBLE
      isClickable = true
    }
    if (hasLanding) {
      findViewById<RelativeLayout>(R.id.videoLandingButton).apply {
        visibility = View.VISIBLE
        isClickable = true
      }
    }
    if (hasCenterLanding) {
      findViewById<RelativeLayout>(R.id.videoCenterLandingButton).apply {
        visibility = View.GONE
        isClickable = false
      }
    }
    overlayShowing = false
  }

  // This is the overlay state, the reverse of overlayGone. It does not set overlayShowing itself;
  // showOverlay sets it before starting the fade-in.
  override fun overlayVisible() {
    findViewById<RelativeLayout>(R.id.overlayControl).apply {
      alpha = 1f
    }
    findViewById<ImageButton>(R.id.videoReplayButton).apply {
      isClickable = true
    }
    findViewById<RelativeLayout>(R.id.videoAudioButton).apply {
      visibility = View.GONE
      isClickable = false
    }
    if (hasLanding) {
      findViewById<RelativeLayout>(R.id.videoLandingButton).apply {
        visibility = View.GONE
        isClickable = false
      }
    }
    if (hasCenterLanding) {
      findViewById<RelativeLayout>(R.id.videoCenterLandingButton).apply {
        visibility = View.VISIBLE
        isClickable = true
      }
    }
  }

  override fun showOverlay() {
    // The guard stops a repeated show from restarting the animations. The flag is set inside the
    // posted block, just before the fade-in starts.
    if (!overlayShowing) {
      debugLog(this, "Overlay views are shown")
      (context as? Activity)?.runOnUiThread {
        overlayShowing = true
        findViewById<RelativeLayout>(R.id.overlayControl).startAnimation(overlayFadeIn)
        findViewById<RelativeLayout>(R.id.videoAudioButton).startAnimation(fadeOut)
        findViewById<RelativeLayout>(R.id.videoLandingButton).startAnimation(fadeOut)
      }
    }
  }
}
