/*
 * Drives a full interstitial cycle: load the ad from the ContentServer, show it, and inspect the
 * InterstitialActivity it launches. A listener records ad events, so the test can check that
 * exactly SHOW then HIDE fire and that the state ends HIDDEN once the screen stops. The close
 * button is pressed twice: first to show it does nothing while the three-second close timeout
 * counts down, then to show it finishes the activity afterwards.
 */
package com.lorvera.sdk

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lorvera.sdk.ad.LorveraAdEvent
import com.lorvera.sdk.ad.LorveraAdListener
import com.lorvera.sdk.ad.LorveraAdState
import com.lorvera.sdk.ad.LorveraInterstitial
import com.lorvera.sdk.ad.activity.InterstitialActivity
import com.lorvera.sdk.ad.content.HTMLInterstitial
import com.soldezo.stubserver.ContentServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LorveraInterstitialTest {
    companion object {
        @BeforeClass @JvmStatic fun server() = ContentServer.start()
    }

    @Test
    fun showsTheLoadedAdFullScreenAndClosesAfterItsCountdown() {
        val app = Robolectric.buildActivity(Activity::class.java).setup().get()
        val interstitial = LorveraInterstitial("page", "headline_android_interstitial", false)
        val events = mutableListOf<LorveraAdEvent>()
        interstitial.listener = object : LorveraAdListener {
            override fun onAdEvent(adEvent: LorveraAdEvent) { events += adEvent }
        }
        interstitial.loadAd(app)
        // showAd is only called once the state reaches LOADED, which waitFor reaches by running
        // the main looper.
        waitFor("ad loaded") { interstitial.adState == LorveraAdState.LOADED }
        interstitial.showAd(app)
        // showAd starts an activity rather than drawing into the page. The queued intent is taken
        // from the shadow and built into a real InterstitialActivity with the same extras.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(InterstitialActivity::class.java.name, intent.component?.className)
        val screen = Robolectric.buildActivity(InterstitialActivity::class.java, intent).setup()
        val activity = screen.get()
        assertNull("no action bar over the ad", activity.actionBar)
        // The ad view is the first child of the content frame. Its web view must have been given
        // the ad's HTML through loadDataWithBaseURL.
        val content = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as HTMLInterstitial
        assertTrue(shadowOf(content.getAdWebView()).lastLoadDataWithBaseURL.data.contains("Stand-in ad"))
        // the ad's close_timeout (3 s) counts down on the close button, which does nothing until then
        assertEquals("3", activity.findViewById<TextView>(R.id.closeCountdownTextView).text.toString())
        val close = activity.findViewById<View>(R.id.closeButtonView)
        // A click before the countdown ends must leave the activity open.
        close.performClick()
        assertFalse(activity.isFinishing)
        // The countdown runs on delayed posts, so waitFor advances the looper until the close
        // indicator becomes visible.
        waitFor("countdown over") { activity.findViewById<View>(R.id.closeIndicatorView).visibility == View.VISIBLE }
        close.performClick()
        assertTrue(activity.isFinishing)
        // The event list is checked only after the screen is paused and stopped.
        screen.pause().stop()
        assertEquals(listOf(LorveraAdEvent.SHOW, LorveraAdEvent.HIDE), events)
        assertEquals(LorveraAdState.HIDDEN, interstitial.adState)
    }
}
