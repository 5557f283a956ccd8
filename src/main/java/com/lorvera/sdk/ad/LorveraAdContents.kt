/*
 * Top-level internal helpers shared by LorveraBanner and LorveraInterstitial. loadAd wires an
 * AdWebView so that only its url loads reach onClick. bindVideoAd maps AdVideoView events to
 * tracker actions. performAdClick routes a click url. Both ad types pass a closure over
 * performAdClick as onClick, so web and video clicks take the same path.
 */
package com.lorvera.sdk.ad

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import com.lorvera.sdk.ad.videoview.AdVideoView
import com.lorvera.sdk.ad.webview.AdWebView
import com.lorvera.sdk.model.LorveraAd
import com.lorvera.sdk.utils.ClickAction
import com.lorvera.sdk.utils.LorveraAdTracker
import com.lorvera.sdk.utils.LorveraAdTracker.VideoAction
import com.lorvera.sdk.utils.UrlResolver

/**
 * Shows an ad page whose clicks (urls the page opens) go to onClick.
 */
internal fun AdWebView.loadAd(html: String, isInterstitial: Boolean, sizeMode: Int, onClick: (String) -> Boolean) {
    // Only onUrlLoading is forwarded, and its Boolean goes back to the web view. Load failures,
    // progress, visibility and layout events are ignored.
    setListener(object : AdWebView.Listener {
        override fun onLoadFail() {}
        override fun onPageFinished() {}
        override fun onProgressChanged(webView: WebView?, progress: Int) {}
        override fun onUrlLoading(url: String) = onClick(url)
        override fun onWebViewWindowVisibleChange(visibility: Int) {}
        override fun onWebViewLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {}
    })
    // Resolves to AdWebView's own three-argument loadAd, not to this four-argument extension, so
    // there is no recursion.
    loadAd(html, isInterstitial, sizeMode)
}

/**
 * Plays a video ad in the view, reporting its events to the tracker; the landing button clicks the
 * ad's click url.
 */
internal fun bindVideoAd(context: Context, videoView: AdVideoView, ad: LorveraAd, tracker: LorveraAdTracker,
                         onClick: (String) -> Boolean) {
    // A null, empty or all-whitespace click url turns the landing off.
    videoView.noLanding = ad.clickUrl.isNullOrBlank()
    videoView.videoOptions = ad.options
    // A missing video url is passed on as an empty string.
    videoView.videoUrl = ad.videoUrl ?: ""
    // One closure captures context, so each listener method below reports a single action.
    val track = { action: VideoAction -> tracker.trackVideoAction(context, action) }
    videoView.listener = object : AdVideoView.AdVideoViewListener {
        override fun onVideoAdBuffer() = track(VideoAction.BUFFER_START)
        override fun onVideoAdBufferEnd() = track(VideoAction.BUFFER_FINISH)
        override fun onVideoAdFail() = track(VideoAction.ERROR)
        override fun onVideoAdFinish() = track(VideoAction.END)
        override fun onVideoAdInitiate() = track(VideoAction.INIT)
        override fun onVideoAdLanding() {
            track(VideoAction.CLICK)
            // The click is tracked even when there is no click url; only then is nothing opened.
            ad.clickUrl?.let { onClick(it) }
        }
        override fun onVideoAdMute() = track(VideoAction.MUTE)
        override fun onVideoAdPause() = track(VideoAction.PAUSE)
        override fun onVideoAdPlay() = track(VideoAction.PLAY)
        // Only 25 and 50 are matched, so every other value, 75 included, reports PLAYED_75.
        override fun onVideoAdPlayProgress(progress: Int) = when (progress) {
            25 -> track(VideoAction.PLAYED_25)
            50 -> track(VideoAction.PLAYED_50)
            else -> track(VideoAction.PLAYED_75)
        }
        override fun onVideoAdReady() = track(VideoAction.LOAD)
        override fun onVideoAdReplay() = track(VideoAction.REPLAY)
        override fun onVideoAdResize() {}
        override fun onVideoAdUnmute() = track(VideoAction.UNMUTE)
        override fun onVideoViewable() = track(VideoAction.VIEWABLE)
    }
}

/**
 * An ad's click: a deep link goes to the app's listener; an http(s) link is followed through its
 * (click tracking) redirects first; the url reached is performed by its ClickAction.
 */
internal fun performAdClick(context: Context, url: String, ad: LorveraAd?, deepLinkListener: LorveraAdDeepLinkListener?): Boolean {
    val action = ClickAction.resolve(url)
    when (action) {
        // With no deep link listener, a deep link click opens nothing.
        ClickAction.DEEP_LINK -> deepLinkListener?.onDeepLink(action.url)
        // The url is followed through its redirects first. The final url is resolved again and
        // performed on the main thread, whatever thread the resolver calls back on.
        ClickAction.NORMAL_HTTP -> UrlResolver.resolve(url) { finalUrl ->
            Handler(Looper.getMainLooper()).post { ClickAction.resolve(finalUrl).perform(context, ad?.message) }
        }
        else -> action.perform(context, ad?.message)
    }
    // Always true, so the ad's web view never loads a clicked url itself.
    return true
}
