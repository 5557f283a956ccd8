/*
 * Wraps a close button view group that can show a per-second countdown before switching to its
 * close indicator, and it ignores clicks until the countdown reaches zero.
 */
package com.lorvera.sdk.ad.content

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lorvera.sdk.R
import java.util.Timer
import java.util.TimerTask

class CloseButton(private val closeButton: ViewGroup) {

    private val indicatorView: View = closeButton.findViewById(R.id.closeIndicatorView)
    private val countdownTextView: TextView = closeButton.findViewById(R.id.closeCountdownTextView)

    private var countdown = 0
    private var timer: Timer? = null

    fun hide() {
        closeButton.visibility = View.GONE
    }

    fun isCountingDown(): Boolean {
        return countdown > 0
    }

    /**
     * Resets the remaining seconds and shows the number in place of the indicator; ticking only
     * begins with startCountDown.
     */
    fun setCountDown(countdown: Int) {
        this.countdown = countdown

        indicatorView.visibility = View.GONE
        countdownTextView.visibility = View.VISIBLE
        countdownTextView.text = countdown.toString()
    }

    fun setOnClickListener(onClickListener: () -> Unit) {
        closeButton.setOnClickListener {
            if (isCountingDown().not()) {
                onClickListener()
            }
        }
    }

    fun show() {
        closeButton.visibility = View.VISIBLE
    }

    /**
     * A java.util.Timer ticks every 1000 ms off the main thread and posts view updates to the
     * activity's UI thread. For a countdown of 3, the text reads 3, then 2 and 1 after one and two
     * seconds; at three seconds the indicator appears and the timer is cancelled. The guard stops
     * a second call from starting another timer while one is running.
     */
    fun startCountDown(activity: Activity) {
        if (countdown > 0 && timer == null) {
            timer = Timer().apply {
                schedule(object : TimerTask() {
                    override fun run() {
                        countdown--

                        activity.runOnUiThread {
                            if (countdown <= 0) {
                                countdownTextView.visibility = View.GONE
                                indicatorView.visibility = View.VISIBLE
                                stopCloseCountdown()
                            } else {
                                countdownTextView.text = countdown.toString()
                            }
                        }
                    }
                }, 1000, 1000)
            }
        }
    }

    /**
     * Does nothing beyond clearing the field when no timer is running; afterwards startCountDown
     * can create a new one.
     */
    fun stopCloseCountdown() {
        timer?.cancel()
        timer = null
    }
}
