/*
 * Plays one video URL into a TextureView through a MediaPlayer and reports its progress to a
 * listener. The texture's availability drives the lifecycle. In LOADING it triggers asynchronous
 * preparation, and onPrepared then moves to READY and may auto-play. A later texture gets a fresh
 * Surface and resumes or reseeks according to the state. Assigning state starts or pauses the
 * player, runs the progress timer and fires most listener callbacks. The auto-pause methods,
 * replay and the texture callbacks instead drive the player directly while PLAYING stays
 * unchanged. Muting is tied to audio focus, and destroy makes the player terminal.
 */
package com.lorvera.sdk.utils

import android.content.Context
import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.media.AudioManager
import android.media.MediaPlayer
import android.view.Surface
import android.view.TextureView
import java.util.Timer
import java.util.TimerTask

class VideoAdPlayer(
        val context: Context,
        val videoTextureView: TextureView
): MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener,
        MediaPlayer.OnVideoSizeChangedListener,
        TextureView.SurfaceTextureListener,
        AudioManager.OnAudioFocusChangeListener {
    /**
     * Set only by onPrepared and never cleared. Until then, setMute just records the flag and
     * destroy skips stop.
     */
    private var prepared = false
    /**
     * Size of the texture from the latest surface callback. onPrepared uses it to fit the video,
     * because no texture size is passed to that callback.
     */
    private var videoSize = Size(0, 0)
    /**
     * Timer and task exist only while PLAYING. stopProgressTimer discards both, because a
     * cancelled Timer cannot schedule again.
     */
    private var timer: Timer? = null
    private var timerTask: TimerTask? = null
    private var surface: Surface? = null

    enum class State { LOADING, PREPARING, READY, PLAYING, PAUSED, FINISHED, FAILED, DESTROYED }

    /**
     * Every player callback is routed to this instance, and the screen is kept on while it plays.
     */
    private val mediaPlayer = MediaPlayer().apply {
        setOnPreparedListener(this@VideoAdPlayer)
        setOnCompletionListener(this@VideoAdPlayer)
        setOnBufferingUpdateListener(this@VideoAdPlayer)
        setOnInfoListener(this@VideoAdPlayer)
        setOnVideoSizeChangedListener(this@VideoAdPlayer)
        setOnErrorListener(this@VideoAdPlayer)
        setScreenOnWhilePlaying(true)
    }

    init {
        videoTextureView.surfaceTextureListener = this
    }

    interface Listener{
        fun onVideoInitiate()
        fun onVideoReady()
        fun onVideoPlay()
        fun onVideoAutoPlay()
        fun onVideoPlayProgress(playProgressInMill: Int)
        fun onVideoPause()
        fun onVideoFinish()
        fun onVideoError()
        fun onVideoBuffer()
        fun onVideoBufferEnd()
        fun onVideoMute()
        fun onVideoUnmute()
    }

    /**
     * Read by prepareVideo when the texture first becomes available in LOADING, so it must be set
     * before that callback.
     */
    var videoUrl = ""
    var listener: Listener? = null
    /**
     * Checked when preparation completes and when a texture reappears in READY. When true, the
     * step from READY to PLAYING counts as an auto-play.
     */
    var canAutoPlay = false
    var mute: Boolean = false
            private set

    var currentPosition: Int
        set(position) = mediaPlayer.seekTo(position)
        get() = mediaPlayer.currentPosition

    val duration: Int
        get() = mediaPlayer.duration

    /**
     * Each assignment applies its side effects only on a real change. A repeated value is ignored,
     * and once DESTROYED every later assignment is only logged.
     */
    var state = State.LOADING
        private set(state) {
            val previousState = field
            if (previousState == State.DESTROYED) {
                errorLog(this,"Player is destroyed, cannot change to state: $state", FunctionTag.VIDEO)
            } else if (previousState != state) {
                field = state
                when (state) {
                    State.PLAYING -> {
                        mediaPlayer.start()
                        startProgressTimer()
                        // Example: with canAutoPlay true, READY to PLAYING reports
                        // onVideoAutoPlay, but a later PAUSED to PLAYING reports onVideoPlay.
                        if (canAutoPlay && previousState == State.READY) {
                            listener?.onVideoAutoPlay()
                        } else {
                            listener?.onVideoPlay()
                        }
                    }
                    State.PAUSED -> {
                        mediaPlayer.pause()
                        stopProgressTimer()
                        listener?.onVideoPause()
                    }
                    State.FINISHED -> {
                        stopProgressTimer()
                        listener?.onVideoFinish()
                    }
                    State.FAILED -> {
                        stopProgressTimer()
                        listener?.onVideoError()
                    }
                    State.READY -> {
                        listener?.onVideoReady()
                    }
                    State.LOADING -> {}
                    State.PREPARING -> {}
                    State.DESTROYED -> {}
                }
            }
        }

    fun play() {
        state = State.PLAYING
    }

    // Autoplay will not change state
    fun playByAutoPause() {
        // Resumes the player only while the state is still PLAYING but the player is stopped,
        // which is what pauseByAutoPause leaves behind.
        if (state == State.PLAYING && !mediaPlayer.isPlaying) {
            debugLog(this,"Video play from auto-paused", FunctionTag.VIDEO)
            mediaPlayer.start()
        }
    }

    fun pause() {
        state = State.PAUSED
    }

    // AutoPause will not change state
    fun pauseByAutoPause() {
        // The progress timer keeps running and no listener call is made, so progress callbacks
        // keep reporting the paused position.
        if (state == State.PLAYING && mediaPlayer.isPlaying) {
            debugLog(this,"Video auto-paused", FunctionTag.VIDEO)
            mediaPlayer.pause()
        }
    }

    fun replay() {
        // Seeking first means both branches start from 0. When already PLAYING, play() would be
        // ignored as a repeat, so the player is started directly.
        currentPosition = 0
        if (state == State.PLAYING) {
            mediaPlayer.start()
        } else {
            play()
        }
    }

    fun unmute() {
        setMute(false)
    }

    fun mute() {
        setMute(true)
    }

    /**
     * Before prepare this only records the flag; onPrepared applies a recorded mute. Unmuting
     * requires a transient focus grant; if it is refused, the flag stays muted and volume and
     * listener stay unchanged.
     */
    private fun setMute(mute: Boolean) {
        this.mute = mute
        if (prepared) {
            // If the audio service is unavailable, the safe cast gives null. An unmute request
            // then yields null, counts as refused and keeps the flag muted.
            val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
            if (this.mute) {
                debugLog(this,"Video ad mute", FunctionTag.VIDEO)
                mediaPlayer.setVolume(0f, 0f)
                audioManager?.abandonAudioFocus(this)
                listener?.onVideoMute()
            } else {
                val rst = audioManager?.requestAudioFocus(this,AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                if (rst != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    errorLog(this,"AUDIOFOCUS_REQUEST not granted, cannot set unmute")
                    this.mute = true
                } else {
                    debugLog(this,"Video ad unmute", FunctionTag.VIDEO)
                    mediaPlayer.setVolume(1f, 1f)
                    listener?.onVideoUnmute()
                }
            }

        }
    }

    override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {
        // Empty
    }

    override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture?, width: Int, height: Int) {
        debugLog(this,"onSurfaceTextureSizeChanged($width x $height)")
        videoSize = Size(width, height)
        adjustAspectRatio(width, height, mediaPlayer.videoWidth, mediaPlayer.videoHeight)
    }

    /**
     * Only the player is paused, and the state stays PLAYING so the next available texture resumes
     * it. Returning true lets the TextureView release the SurfaceTexture.
     */
    override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture?): Boolean {
        debugLog(this,"onSurfaceTextureDestroyed()")
        try {
            if (state == State.PLAYING)
                mediaPlayer.pause()
        } catch (e: IllegalStateException) {
            debugLog(this,"onSurfaceTextureDestroyed() ${e.message}")
        }
        surface?.release()
        surface = null
        return true
    }

    override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture?, width: Int, height: Int) {
        debugLog(this,"onSurfaceTextureAvailable($width x $height) state:$state")
        videoSize = Size(width, height)

        if (state == State.DESTROYED) {
            return
        }
        // A new Surface wraps each texture, because the previous one was released on destroy.
        surface = Surface(surfaceTexture)
        mediaPlayer.setSurface(surface)

        when (state) {
            // The first available texture starts preparation. Later textures find a different
            // state and only rebind the surface.
            State.LOADING -> {
                prepareVideo()
            }
            State.READY -> {
                adjustAspectRatio(width, height, mediaPlayer.videoWidth, mediaPlayer.videoHeight)
                if (canAutoPlay) {
                    play()
                }
            }
            State.PLAYING -> {
                adjustAspectRatio(width, height, mediaPlayer.videoWidth, mediaPlayer.videoHeight)
                // play() would be ignored, as the state never left PLAYING, so the player is started
                // directly.
                mediaPlayer.start()
                mediaPlayer.seekTo(currentPosition)
            }
            State.PAUSED -> {
                adjustAspectRatio(width, height, mediaPlayer.videoWidth, mediaPlayer.videoHeight)
                // The player is repositioned without starting, so the state and the listener stay
                // as they are.
                mediaPlayer.seekTo(currentPosition)
            }
            // PREPARING needs nothing here, because onPrepared fits the video using the videoSize
            // recorded above.
            State.PREPARING, State.FINISHED, State.FAILED, State.DESTROYED -> {}
        }
    }

    override fun onVideoSizeChanged(mediaPlayer: MediaPlayer?, width: Int, height: Int) {
        debugLog(this,"onVideoSizeChanged: $width x $height")
        // nothing to do here
    }

    override fun onInfo(mediaPlayer: MediaPlayer, what: Int, extra: Int): Boolean {
        debugLog(this,"onInfo: what: $what extra: $extra")
        when (what) {
            MediaPlayer.MEDIA_INFO_BUFFERING_START -> {
                listener?.onVideoBuffer()
            }
            MediaPlayer.MEDIA_INFO_BUFFERING_END -> {
                listener?.onVideoBufferEnd()
            }
        }
        return false
    }

    override fun onError(mediaPlayer: MediaPlayer, what: Int, extra: Int): Boolean {
        debugLog(this,"onError: what: $what extra: $extra")
        // Set failed and return
        state = State.FAILED
        // Returning true marks the error as handled, so MediaPlayer does not follow it with
        // onCompletion.
        return true
    }

    override fun onBufferingUpdate(mediaPlayer: MediaPlayer, percent: Int) {
        // Logs only near the ends and at exactly 50: percents 3, 50 and 97 are logged, but 40 and
        // 51 are not.
        if (percent <= 5 || percent == 50 || percent >= 95) {
            debugLog(this,"onBufferingUpdate: $percent")
        }
    }

    override fun onCompletion(mediaPlayer: MediaPlayer?) {
        if (mediaPlayer != null) {
            // A completion after an error keeps FAILED, so the listener never sees onVideoFinish
            // for a failed video.
            if (state == State.FAILED) {
                debugLog(this,"Video is completed after failure")
            } else {
                debugLog(this,"Video is completed", FunctionTag.VIDEO)
                state = State.FINISHED
            }
        } else {
            errorLog(this,"Video is completed with MediaPlayer == null", FunctionTag.VIDEO)
        }
    }

    override fun onPrepared(mediaPlayer: MediaPlayer?) {
        if (mediaPlayer != null) {
            debugLog(this,"Video is prepared", FunctionTag.VIDEO)
            prepared = true
            // A mute recorded before prepare takes effect now.
            if (mute) mediaPlayer.setVolume(0f, 0f)
            // Uses the texture size stored by the surface callbacks, as this callback carries only
            // the player.
            adjustAspectRatio(videoSize.width, videoSize.height, mediaPlayer.videoWidth, mediaPlayer.videoHeight)
            // READY fires onVideoReady first. play() then moves READY to PLAYING, which reports
            // onVideoAutoPlay.
            state = State.READY
            if (canAutoPlay) {
                debugLog(this,"Auto-play video ad", FunctionTag.VIDEO)
                play()
            } else {
                mediaPlayer.seekTo(0)
            }
        } else {
            errorLog(this,"Video is prepared with MediaPlayer == null", FunctionTag.VIDEO)
        }
    }

    override fun onAudioFocusChange(focusChange: Int) {
        when (focusChange) {
            // Every kind of focus loss mutes. Regaining focus is not handled, so audio stays off
            // until unmute is called.
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                try {
                    debugLog(this,"onAudioFocusChange: received AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK")
                    mute()
                } catch (e: IllegalStateException) {
                    errorLog(this,"onAudioFocusChange error.", e)
                }

            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                try {
                    debugLog(this,"onAudioFocusChange: received AUDIOFOCUS_LOSS_TRANSIENT")
                    mute()
                } catch (e: IllegalStateException) {
                    errorLog(this,"onAudioFocusChange error.", e)
                }

            }
            AudioManager.AUDIOFOCUS_LOSS -> {
                try {
                    debugLog(this,"onAudioFocusChange: received AUDIOFOCUS_LOSS, turning FM off")
                    mute()
                } catch (e: IllegalStateException) {
                    errorLog(this,"onAudioFocusChange error.", e)
                }

            }
        }
    }

    /**
     * PREPARING is set only after setDataSource and prepareAsync return. If either throws, the
     * state goes straight from LOADING to FAILED and onVideoError fires.
     */
    private fun prepareVideo() {
        debugLog(this,"Prepare video: $videoUrl")
        try {
            mediaPlayer.setDataSource(videoUrl)
            mediaPlayer.prepareAsync()
            state = State.PREPARING
            listener?.onVideoInitiate()
        } catch (e: Exception) {
            errorLog(this,"Prepare video failed.", e, FunctionTag.VIDEO)
            state = State.FAILED
        }
    }


    /**
     * Fits the video inside the view, keeping its proportions and centering it with bars on the
     * spare side.
     */
    private fun adjustAspectRatio(viewWidth: Int, viewHeight: Int, videoWidth: Int, videoHeight: Int) {
        debugLog(this,"adjustAspectRatio: $viewWidth x $viewHeight $videoWidth x $videoHeight")
        val aspectRatio = videoHeight.toDouble() / videoWidth.toDouble()

        val newWidth: Int
        val newHeight: Int

        // Example: a 1080x1920 view and a 1920x1080 video give a ratio of 0.5625 and a fitted
        // height of 607. Width stays 1080, height becomes 607 and yOff is 656.
        if (viewHeight > (viewWidth * aspectRatio).toInt()) {
            newWidth = viewWidth
            newHeight = (viewWidth * aspectRatio).toInt()
        } else {
            newWidth = (viewHeight / aspectRatio).toInt()
            newHeight = viewHeight
        }
        val xOff = (viewWidth - newWidth) / 2
        val yOff = (viewHeight - newHeight) / 2

        val txform = Matrix()
        videoTextureView.getTransform(txform)
        // The TextureView stretches content to its own size, so the scales are fractions of the
        // view, here 1.0 by about 0.316.
        txform.setScale(newWidth / viewWidth.toFloat(), newHeight / viewHeight.toFloat())
        txform.postTranslate(xOff.toFloat(), yOff.toFloat())
        videoTextureView.setTransform(txform)
    }

    private fun startProgressTimer() {
        // The null checks keep repeated calls to one task. It fires every 500 ms, starting after
        // 500 ms, on the Timer's own thread rather than the main thread.
        if (timer == null) {
            timer = Timer()
        }
        if (timerTask == null) {
            val task = object : TimerTask() {
                override fun run() {
                    listener?.onVideoPlayProgress(mediaPlayer.currentPosition)
                }
            }
            timerTask = task
            timer?.schedule(task, 500, 500)
        }
    }

    private fun stopProgressTimer() {
        timerTask?.cancel()
        timerTask = null
        timer?.purge()
        timer?.cancel()
        timer = null
    }

    fun destroy() {
        debugLog(this,"destroy()", FunctionTag.VIDEO)
        // DESTROYED is set first so later player callbacks cannot change the state. The timer is
        // stopped explicitly because that state triggers nothing.
        state = State.DESTROYED
        stopProgressTimer()
        try {
            // Once prepared, muting abandons audio focus and fires onVideoMute before the player
            // stops.
            setMute(true)
            if (prepared)
                mediaPlayer.stop()
        } catch(e: Exception) {
            errorLog(this,"destroy()", e, FunctionTag.VIDEO)
        }

        // Release runs in its own try, so it still happens when muting or stopping threw.
        try {
            mediaPlayer.release()
        } catch (e: Exception) {
            errorLog(this,"destroy() release player", e, FunctionTag.VIDEO)
        }
    }

}
