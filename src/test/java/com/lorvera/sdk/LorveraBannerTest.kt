/*
 * Robolectric tests of the banner SDK against a local ContentServer, started once for the class,
 * whose replies some tests override by path. shownBanner builds an activity with a frame
 * container, binds a banner to it, loads it and waits for SHOWING; most tests start from it. They
 * then feed click and mraid urls straight into the ad web view's client and check the started
 * intents, the views and the server's query log. Every banner made is kept in a list so that the
 * After method can destroy it.
 */
package com.lorvera.sdk

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.os.Looper
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.VideoView
import com.lorvera.sdk.ad.LorveraAdState
import com.lorvera.sdk.ad.LorveraBanner
import com.lorvera.sdk.ad.content.HTMLBanner
import com.lorvera.sdk.ad.content.VideoBanner
import com.lorvera.sdk.ad.landing.InAppBrowserActivity
import com.lorvera.sdk.ad.landing.LandingVideoPlayerActivity
import com.lorvera.sdk.ad.videoview.HKAdVideoView
import com.lorvera.sdk.ad.videoview.JPAdVideoView
import com.lorvera.sdk.helper.LorveraAdViewHolder
import com.lorvera.sdk.model.LorveraAdOptions
import com.lorvera.sdk.utils.VideoAdPlayer
import com.soldezo.stubserver.ContentServer
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class LorveraBannerTest {
    companion object {
        /**
         * JvmStatic makes the companion function a static method, which JUnit needs for
         * BeforeClass.
         */
        @BeforeClass @JvmStatic fun server() = ContentServer.start()
    }

    private val banners = mutableListOf<LorveraBanner>()

    // A banner left alive would load again whenever a later test brings the app to the front.
    @After fun destroyBanners() = banners.forEach { it.destroy() }

    /** A banner showing the served ad in the container an activity shows. */
    private fun shownBanner(): Pair<LorveraBanner, FrameLayout> {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val container = FrameLayout(activity)
        activity.setContentView(container)
        // The third argument is the ad code that the ad request must carry, as the first test
        // checks.
        val banner = LorveraBanner(activity, "home", "headline_android_banner").also { banners += it }
        banner.bindToView(container)
        banner.loadAd()
        // Loading is asynchronous, so the helper waits on the state instead of asserting right
        // after loadAd.
        waitFor("banner shown") { banner.adState == LorveraAdState.SHOWING }
        return banner to container
    }

    @Test
    fun loadsTheServedAdIntoItsViewAndHides() {
        val (banner, container) = shownBanner()
        val activity = container.context as Activity
        // The ad is the container's first child, an HTMLBanner whose web view got its page through
        // loadDataWithBaseURL.
        val content = container.getChildAt(0) as HTMLBanner
        val page = shadowOf(content.getAdWebView()).lastLoadDataWithBaseURL
        assertTrue(page.data, page.data.contains("Stand-in ad"))
        // last picks the newest ad request in the query log, so older requests in the log are not
        // what is checked.
        assertTrue(ContentServer.queries.last { it.startsWith("sdk.adserver.example/ad?") }.contains("adcode=headline_android_banner"))
        // a click follows the click tracking redirect to the store
        val web = content.getAdWebView()
        // Calling the client's shouldOverrideUrlLoading directly acts as a tap on a link; true
        // means the SDK took the url itself.
        @Suppress("DEPRECATION")
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "http://click.adserver.example/c/app"))
        waitFor("store opened") { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals("market://details?id=com.example.app", shadowOf(activity).nextStartedActivity.dataString)
        banner.hide()
        // Hiding removes the ad view, so an empty container marks the end; then the state must
        // read HIDDEN.
        waitFor("banner hidden") { container.childCount == 0 }
        assertEquals(LorveraAdState.HIDDEN, banner.adState)
    }

    @Test
    fun noFillLeavesTheViewEmpty() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val container = FrameLayout(activity)
        val banner = LorveraBanner(activity, "home", "none").also { banners += it }
        banner.bindToView(container)
        // Added after bindToView but before loadAd, so only the ad request fails; it is cleared in
        // finally so that later tests get ads again.
        ContentServer.failing.add("sdk.adserver.example/ad")
        try {
            banner.loadAd()
            waitFor("no ad") { banner.adState == LorveraAdState.NO_AD }
            // NO_AD must leave the container with no child view.
            assertEquals(0, container.childCount)
        } finally {
            ContentServer.failing.clear()
        }
    }

    @Test
    @Suppress("DEPRECATION")
    fun adPageMraidCommandsExpandResizeAndCloseTheBanner() {
        val (banner, container) = shownBanner()
        val activity = container.context as Activity
        val content = container.getChildAt(0) as HTMLBanner
        val web = content.getAdWebView()
        // Each call feeds an mraid scheme url to the client, as the page's script would.
        val mraid = { command: String -> shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "mraid://$command") }
        // expand: the page covers the screen without the action bar; its close button puts it back
        mraid("expand")
        // Expanding moves the web view into a new parent placed directly in the activity's content
        // root.
        val expanded = web.parent as ViewGroup
        assertEquals(activity.findViewById<View>(android.R.id.content), expanded.parent)
        assertFalse(activity.actionBar!!.isShowing)
        expanded.findViewById<View>(R.id.mraidExpandCloseButton).performClick()
        assertEquals(content, web.parent)
        // back beneath the banner's close button, which stays on top of the page
        assertTrue(content.indexOfChild(content.findViewById(R.id.closeButtonView)) > content.indexOfChild(web))
        assertTrue(activity.actionBar!!.isShowing)
        // resize: a close area beside the resized page, gone on the page's close
        mraid("setResizeProperties?width=300&height=250&offsetX=0&offsetY=0")
        mraid("resize")
        assertNotNull(content.findViewById(R.id.mraidResizeCloseArea))
        mraid("close")
        assertNull(content.findViewById(R.id.mraidResizeCloseArea))
        // Closing a resized ad only undoes the resize; the banner stays SHOWING.
        assertEquals(LorveraAdState.SHOWING, banner.adState)
        // the page's own close button takes the place of the banner's
        val closeButton = content.findViewById<View>(R.id.closeButtonView)
        mraid("useCustomClose?useCustomClose=true")
        assertEquals(View.GONE, closeButton.visibility)
        mraid("useCustomClose?useCustomClose=false")
        assertEquals(View.VISIBLE, closeButton.visibility)
        // the page's close of the unexpanded ad hides the banner
        mraid("close")
        waitFor("banner hidden") { container.childCount == 0 }
        assertEquals(LorveraAdState.HIDDEN, banner.adState)
    }

    @Test
    @Suppress("DEPRECATION")
    fun adClicksOpenTheirScreensAndAppsAndAskFirstWithAMessage() {
        val (_, container) = shownBanner()
        // Local helper: sends url to the given container's ad web view and returns the next
        // activity that container's activity started, or null if none.
        fun click(url: String, on: FrameLayout = container): Intent? {
            val web = (on.getChildAt(0) as HTMLBanner).getAdWebView()
            shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, url)
            return shadowOf(on.context as Activity).nextStartedActivity
        }
        // An iab url wraps a landing url; the started intent is fed to a real
        // InAppBrowserActivity, which must load the inner url in its web view.
        val page = Robolectric.buildActivity(InAppBrowserActivity::class.java,
            click("http://iab://http://click.adserver.example/landing.html")).setup().get()
        assertEquals("http://click.adserver.example/landing.html",
            shadowOf(page.findViewById<WebView>(R.id.inappWebView)).lastLoadedUrl)
        assertEquals("market://details?id=com.example.app", click("market://details?id=com.example.app")?.dataString)
        // tel and mailto urls must come through as the started intent's data, mailto with
        // ACTION_SENDTO.
        assertEquals("tel:21234567", click("tel:21234567")?.dataString)
        val mail = click("mailto:ads@example.com")
        assertEquals(Intent.ACTION_SENDTO to "mailto:ads@example.com", mail?.action to mail?.dataString)
        // An mp4 click starts LandingVideoPlayerActivity, whose first content child must be a
        // VideoView set to that url.
        val video = Robolectric.buildActivity(LandingVideoPlayerActivity::class.java,
            click("http://click.adserver.example/promo.mp4")).setup().get()
        val player = video.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as VideoView
        assertEquals("http://click.adserver.example/promo.mp4", shadowOf(player).videoURIString)
        // an ad with a message asks before it leaves the app
        val ad = File(ContentServer.ROOT, "sdk.adserver.example/ad").readText()
        // The stored ad reply gets a message object inserted before its expire key, so the next
        // shownBanner loads an ad that asks first.
        ContentServer.replies["sdk.adserver.example/ad"] = ad.replace("\"expire\"",
            "\"message\":{\"content\":\"Open the store?\",\"confirm\":\"Open\",\"cancel\":\"Stay\"},\"expire\"").toByteArray()
        // replies is cleared in finally whether or not the banner shows, so later loads get the
        // stored ad again.
        val asking = try { shownBanner().second } finally { ContentServer.replies.clear() }
        // No activity starts before the dialog is answered; the positive button, then idling the
        // main looper, lets the start through.
        assertNull(click("market://details?id=com.example.app", asking))
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Open the store?", shadowOf(dialog).message)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("market://details?id=com.example.app", shadowOf(asking.context as Activity).nextStartedActivity.dataString)
    }

    @Test
    fun videoAdTracksItsButtonsOnceAndItsLandingButtonOpensTheClickUrl() {
        val url = "http://sdk.adserver.example/promo.mp4"
        // A video ad reply with autoplay disabled, the audio and landing buttons shown and a
        // market click url.
        ContentServer.replies["sdk.adserver.example/ad"] = """{"type":"video","width":320,"height":180,"sc":1,"token":"v",
            "creative_id":"video-1","video_url":"$url","click_url":"market://details?id=com.example.video","expire":600,
            "options":{"audio_button":"show","landing_button":"show","landing_text":"Install","center_landing_text":"",
            "promotion_text":"","autoplay":"disabled"}}""".toByteArray()
        // Gives the shadow player a 30000 ms duration for the url so that preparing succeeds; the
        // create listener keeps the player for later checks.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(30000, 0))
        var player: MediaPlayer? = null
        ShadowMediaPlayer.setCreateListener { created, _ -> player = created }
        val (_, container) = try { shownBanner() } finally { ContentServer.replies.clear() }
        val video = (container.getChildAt(0) as VideoBanner).getVideoView()
        // the screen hands the video its surface
        val surface = video.findViewById<TextureView>(R.id.videoTextureView).surfaceTextureListener!!
        // Robolectric creates no surface, so the test calls the TextureView's listener itself with
        // a 320 by 180 texture.
        surface.onSurfaceTextureAvailable(SurfaceTexture(0), 320, 180)
        // Waits until the play button is clickable, taken as the video being ready.
        waitFor("video ready") { video.findViewById<View>(R.id.videoPlayButton).isClickable }
        // press clicks a button and then drains the main looper, so work posted by the click runs
        // before the next step.
        val press = { id: Int -> video.findViewById<View>(id).performClick(); shadowOf(Looper.getMainLooper()).idle() }
        // Play, pause, play: the repeated play must not be tracked again, as the count below
        // expects one query each.
        listOf(R.id.videoPlayButton, R.id.videoPauseButton, R.id.videoPlayButton).forEach(press)
        // the app in the background and back: a new surface while playing plays on
        surface.onSurfaceTextureDestroyed(SurfaceTexture(0))
        surface.onSurfaceTextureAvailable(SurfaceTexture(0), 320, 180)
        // After the surface was destroyed and handed back while playing, the player must still be
        // playing.
        assertTrue(player!!.isPlaying)
        press(R.id.videoPauseButton)
        val soundOn = video.findViewById<View>(R.id.videoAudioButtonOn)
        // The audio button toggles, so three presses end with sound on; unmute happens twice, yet
        // the count below must be one.
        press(R.id.videoAudioButton)
        assertEquals(View.VISIBLE, soundOn.visibility)
        press(R.id.videoAudioButton)
        assertEquals(View.GONE, soundOn.visibility)
        press(R.id.videoAudioButton)
        press(R.id.videoLandingButton)
        assertEquals("market://details?id=com.example.video", shadowOf(container.context as Activity).nextStartedActivity.dataString)
        // Reads the query log while holding the lock on requests; the trailing & keeps action=play
        // from matching a longer action name such as playing.
        val tracked = { action: String ->
            synchronized(ContentServer.requests) { ContentServer.queries.count { it.startsWith("sdk.adserver.example/track?") && it.contains("action=$action&") } }
        }
        val actions = listOf("play", "pause", "unmute", "click")
        waitFor("actions tracked") { actions.all { tracked(it) > 0 } }
        // Waits until each action is seen, then requires exactly one query for each, so a repeated
        // track would fail the test.
        assertEquals(actions.map { 1 }, actions.map(tracked))
    }

    @Test
    fun videoPlayerAndVideoViewsKeepToTheirSettings() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val url = "http://sdk.adserver.example/short.mp4"
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(30000, 0))
        var created: MediaPlayer? = null
        // as on a device, a new player starts at full volume
        ShadowMediaPlayer.setCreateListener { it, _ -> created = it.apply { setVolume(1f, 1f) } }
        // muted before the video is prepared: it plays silent
        val player = VideoAdPlayer(activity, TextureView(activity)).apply { videoUrl = url; mute() }
        player.onSurfaceTextureAvailable(SurfaceTexture(0), 320, 180)
        // The volume is checked on the player the create listener caught; a left volume of 0 shows
        // that the mute made before preparing was applied.
        waitFor("video prepared") { player.state == VideoAdPlayer.State.READY }
        assertEquals(0f, shadowOf(created).leftVolume)
        player.destroy()
        // new options: the promotion text shows again, the center landing button stays hidden
        val view = JPAdVideoView(activity).also { activity.setContentView(it) }
        // Builds options with both buttons shown, empty landing text and autoplay disabled; only
        // the center landing text and the promotion text vary.
        val options = { center: String, promotion: String -> LorveraAdOptions(LorveraAdOptions.ButtonDisplayMode.SHOW,
            LorveraAdOptions.ButtonDisplayMode.SHOW, "", center, promotion, LorveraAdOptions.AutoPlayMode.DISABLED) }
        view.videoOptions = options("Go", "")
        view.videoOptions = options("", "New")
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.videoPromotionText).visibility)
        view.showOverlay()
        // Runs one second of main-looper time so that delayed overlay changes happen before the
        // check.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertEquals(View.GONE, view.findViewById<View>(R.id.videoCenterLandingButton).visibility)
        view.destroy()
        // HK view: buttons hidden by earlier options show with new options that show them
        val hk = HKAdVideoView(activity)
        // copy keeps the other options and hides both buttons; the next set must show them again.
        hk.videoOptions = options("", "").copy(audioButtonDisplayMode = LorveraAdOptions.ButtonDisplayMode.HIDE,
            landingButtonDisplayMode = LorveraAdOptions.ButtonDisplayMode.HIDE)
        hk.videoOptions = options("", "")
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), listOf(R.id.videoAudioButton, R.id.videoLandingButton).map { hk.findViewById<View>(it).visibility })
        hk.destroy()
    }

    @Test
    fun viewHolderTakesTheBannerInPlaceOfItsLastAd() {
        val (banner, screen) = shownBanner()
        // The holder wraps a view made from the banner's own container; the child added next is
        // the earlier ad that the banner must replace.
        val holder = LorveraAdViewHolder(LorveraAdViewHolder.getAdViewHolderView(screen))
        holder.adViewContainer.addView(View(screen.context))
        holder.putAdView(banner)
        // Only the banner's HTMLBanner may remain in the holder, and moving it there leaves the
        // first container empty.
        waitFor("banner in the holder") { holder.adViewContainer.childCount == 1 && holder.adViewContainer.getChildAt(0) is HTMLBanner }
        assertEquals(0, screen.childCount)
    }
}
