package com.lorvera.sdk

import android.app.Activity
import android.widget.FrameLayout
import com.lorvera.sdk.ad.LorveraAdState
import com.lorvera.sdk.ad.LorveraBanner
import com.lorvera.sdk.ad.content.HTMLBanner
import com.soldezo.stubserver.ContentServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LorveraBannerTest {
    companion object {
        @BeforeClass @JvmStatic fun server() = ContentServer.start()
    }

    @Test
    fun loadsTheServedAdIntoItsViewAndHides() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val container = FrameLayout(activity)
        activity.setContentView(container)
        val banner = LorveraBanner(activity, "home", "headline_android_banner")
        banner.bindToView(container)
        banner.loadAd()
        waitFor("banner shown") { banner.adState == LorveraAdState.SHOWING }
        val content = container.getChildAt(0) as HTMLBanner
        val page = shadowOf(content.getAdWebView()).lastLoadDataWithBaseURL
        assertTrue(page.data, page.data.contains("Stand-in ad"))
        assertTrue(ContentServer.queries.last { it.startsWith("sdk.adserver.example/ad?") }.contains("adcode=headline_android_banner"))
        // a click follows the click tracking redirect to the store
        val web = content.getAdWebView()
        @Suppress("DEPRECATION")
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "http://click.adserver.example/c/app"))
        waitFor("store opened") { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals("market://details?id=com.example.app", shadowOf(activity).nextStartedActivity.dataString)
        banner.hide()
        waitFor("banner hidden") { container.childCount == 0 }
        assertEquals(LorveraAdState.HIDDEN, banner.adState)
    }

    @Test
    fun noFillLeavesTheViewEmpty() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val container = FrameLayout(activity)
        val banner = LorveraBanner(activity, "home", "none")
        banner.bindToView(container)
        ContentServer.failing.add("sdk.adserver.example/ad")
        try {
            banner.loadAd()
            waitFor("no ad") { banner.adState == LorveraAdState.NO_AD }
            assertEquals(0, container.childCount)
        } finally {
            ContentServer.failing.clear()
        }
    }
}
