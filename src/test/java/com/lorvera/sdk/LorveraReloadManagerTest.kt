/*
 * Tests LorveraReloadManager, a singleton that ties ads to the app coming to the front and to page
 * changes. The first test registers a resume interstitial. It checks that bringing an activity to
 * the front shows that interstitial through InterstitialActivity, and that the back key is held
 * during the close countdown. The second test binds a banner to a page name and checks that it
 * loads when that page becomes current and is hidden when another page does. Each test undoes its
 * registration on the shared manager.
 */
package com.lorvera.sdk

import android.app.Activity
import android.widget.FrameLayout
import com.lorvera.sdk.ad.LorveraAdEvent
import com.lorvera.sdk.ad.LorveraAdListener
import com.lorvera.sdk.ad.LorveraAdState
import com.lorvera.sdk.ad.LorveraBanner
import com.lorvera.sdk.ad.LorveraInterstitial
import com.lorvera.sdk.ad.activity.InterstitialActivity
import com.lorvera.sdk.ad.content.HTMLInterstitial
import com.lorvera.sdk.module.reload.LorveraReloadManager
import com.soldezo.stubserver.ContentServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LorveraReloadManagerTest {
    companion object {
        @BeforeClass @JvmStatic fun server() = ContentServer.start()
    }

    /**
     * One instance serves every test in the process, so registrations made here have to be removed
     * again.
     */
    private val manager = LorveraReloadManager.instance

    @Test
    fun resumeInterstitialShowsWhenTheAppComesToTheFront() {
        val interstitial = LorveraInterstitial("resume", "headline_android_interstitial", true)
        val events = mutableListOf<LorveraAdEvent>()
        interstitial.listener = object : LorveraAdListener {
            override fun onAdEvent(adEvent: LorveraAdEvent) { events += adEvent }
        }
        // The interstitial is registered before any activity exists, so the first activity coming
        // to the front is what triggers the show.
        manager.setResumeInterstitial(RuntimeEnvironment.getApplication(), interstitial)
        try {
            val app = Robolectric.buildActivity(Activity::class.java).setup().get()
            // The state reaches SHOWING before the test builds the interstitial screen, so it
            // changes when the activity is started, not when it is created.
            waitFor("interstitial started") { interstitial.adState == LorveraAdState.SHOWING }
            val intent = shadowOf(app).nextStartedActivity
            assertEquals(InterstitialActivity::class.java.name, intent.component?.className)
            val screen = Robolectric.buildActivity(InterstitialActivity::class.java, intent).setup()
            assertTrue(screen.get().findViewById<android.view.View>(android.R.id.content).let {
                (it as android.view.ViewGroup).getChildAt(0) is HTMLInterstitial })
            // the close countdown (3 s) holds the back key
            screen.get().onBackPressed()
            assertEquals(false, screen.get().isFinishing)
            screen.pause().stop()
            assertEquals(listOf(LorveraAdEvent.SHOW, LorveraAdEvent.HIDE), events)
            assertEquals(LorveraAdState.HIDDEN, interstitial.adState)
        } finally {
            // Runs even when an assertion fails, so the singleton does not keep the interstitial
            // for later tests.
            manager.removeResumeInterstitial()
        }
    }

    @Test
    fun pageBannersLoadOnTheirPageAndHideOnLeavingIt() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val container = FrameLayout(activity)
        activity.setContentView(container)
        val banner = LorveraBanner(activity, "list", "singtao_android_daily_list_local_dynamic")
        banner.bindToView(container)
        // Registering with a page name loads nothing: the state stays INIT until that page is made
        // current.
        manager.setAutoReload(banner, "news_list")
        assertEquals(LorveraAdState.INIT, banner.adState)
        manager.setCurrentPage("news_list")
        // Showing means the banner's view was added to the container, hence exactly one child.
        waitFor("banner shown on its page") { banner.adState == LorveraAdState.SHOWING && container.childCount == 1 }
        manager.setCurrentPage("article")
        waitFor("banner hidden") { banner.adState == LorveraAdState.HIDDEN && container.childCount == 0 }
        manager.destroyPage("news_list")
    }
}
