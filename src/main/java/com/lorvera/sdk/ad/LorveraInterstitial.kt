/*
 * Implements InterstitialActivity.Listener and runs a state machine on adState. loadAd sets
 * LOADING and posts the response to onAdLoaded on the main thread, which builds the content view,
 * starts tracking and sets LOADED. showAd registers this object in InterstitialControllerCache
 * under identifier and starts InterstitialActivity with that key; the activity then reports show,
 * close and web video sound back here. While reloadManager is set, loading, no ad and close are
 * also reported to it. clearLoadedAd frees the content and turns only a LOADED state back into
 * INIT.
 */
package com.lorvera.sdk.ad

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.lorvera.sdk.ad.activity.InterstitialActivity
import com.lorvera.sdk.ad.content.AdContent
import com.lorvera.sdk.ad.content.HTMLInterstitial
import com.lorvera.sdk.ad.content.VideoInterstitial
import com.lorvera.sdk.google.GoogleAdvertisingId
import com.lorvera.sdk.model.LorveraAd
import com.lorvera.sdk.module.reload.LorveraReloadManager
import com.lorvera.sdk.network.NetworkManager
import com.lorvera.sdk.utils.FunctionTag
import com.lorvera.sdk.utils.InterstitialControllerCache
import com.lorvera.sdk.utils.LorveraAdTracker
import com.lorvera.sdk.utils.debugLog
import com.lorvera.sdk.utils.errorLog

/**
 * A full-screen ad. loadAd asks the ad server for an ad of the ad code and builds its view; showAd
 * shows it in InterstitialActivity. With autoShow the ad shows as soon as it is loaded. A loaded ad
 * expires after the time the server gives it.
 */
class LorveraInterstitial(val identifier: String, val adCode: String, private val autoShow: Boolean) :
    InterstitialActivity.Listener {

    var adState = LorveraAdState.INIT
        private set
    var adContentView: AdContent? = null
        private set
    var model: LorveraAd? = null
        private set
    var listener: LorveraAdListener? = null
    var deepLinkListener: LorveraAdDeepLinkListener? = null
    /** Set while this is the resume Interstitial, which reports its loading, no-ad and close. */
    internal var reloadManager: LorveraReloadManager? = null

    private val mainHandler = Handler(Looper.getMainLooper())
    private val tracker = LorveraAdTracker()
    private var loadedAt = 0L

    /**
     * No model counts as expired. The comparison is strict: with expireSeconds 300, an ad is still
     * fresh at exactly 300000 ms and expired at 300001.
     */
    val isLoadedAdExpired: Boolean
        get() = model?.let { System.currentTimeMillis() - loadedAt > it.expireSeconds * 1000L } ?: true

    /**
     * keepLoadedAd: a loaded ad not yet expired is kept (and shown with autoShow) instead of asking
     * for a new one.
     */
    fun loadAd(context: Context, keepLoadedAd: Boolean = true) {
        when {
            // Calls made while loading, showing or destroyed are ignored. INIT, HIDDEN, NO_AD and
            // a LOADED state that is not kept go on to a new request.
            adState == LorveraAdState.DESTROY || adState == LorveraAdState.LOADING || adState == LorveraAdState.SHOWING -> return
            // For example, a LOADED ad 10 s old with expireSeconds 300 is kept, and with autoShow
            // it is shown instead of fetched again.
            keepLoadedAd && adState == LorveraAdState.LOADED && !isLoadedAdExpired -> {
                if (autoShow) showAd(context)
                return
            }
        }
        debugLog(this, "[$identifier] loadAd($adCode)", FunctionTag.AD_LOAD)
        // Runs before LOADING is set, because it resets only a LOADED state to INIT.
        clearLoadedAd()
        adState = LorveraAdState.LOADING
        reloadManager?.onResumeInterstitialLoading()
        GoogleAdvertisingId.get(context) { advertisingId, isLimitAdTrackingEnabled ->
            NetworkManager.getAdRequestCaller(adCode, 0, 0, advertisingId, isLimitAdTrackingEnabled)
                .exec { result -> mainHandler.post { onAdLoaded(context, result as? LorveraAd) } }
        }
    }

    private fun onAdLoaded(context: Context, ad: LorveraAd?) {
        // A destroy during the fetch sets DESTROY, so the response is dropped here.
        if (adState != LorveraAdState.LOADING) return
        if (ad == null) {
            errorLog(this, "[$identifier] no ad for $adCode", FunctionTag.AD_LOAD)
            adState = LorveraAdState.NO_AD
            listener?.onAdEvent(LorveraAdEvent.NO_AD)
            reloadManager?.onResumeInterstitialNoAd()
            return
        }
        val onClick = { url: String -> performAdClick(context, url, ad, deepLinkListener) }
        adContentView = if (ad.adType == LorveraAd.Type.VIDEO) {
            VideoInterstitial(context).also {
                bindVideoAd(context, it.adVideoView, ad, tracker, onClick)
                // A video ad without html shows the player alone; with html, its page loads in the
                // web view alongside the player.
                if (ad.html == null) it.setHasWebView(false) else it.adWebView.loadAd(ad.html, true, ad.sizeMode, onClick)
                it.orientationListener = object : VideoInterstitial.OrientationListener {
                    override fun onContentToPortrait() =
                        tracker.trackVideoAction(context, LorveraAdTracker.VideoAction.LANDSCAPE_TO_PORTRAIT)
                    override fun onContentToLandscape() =
                        tracker.trackVideoAction(context, LorveraAdTracker.VideoAction.PORTRAIT_TO_LANDSCAPE)
                }
            }
        } else {
            HTMLInterstitial(context).also { it.getAdWebView().loadAd(ad.html ?: "", true, ad.sizeMode, onClick) }
        }
        tracker.clear()
        // adContentView was assigned just above, so it is non-null here.
        tracker.createTrackingSession(ad, adCode, adContentView!!)
        model = ad
        // The expiry clock starts at load, not at show.
        loadedAt = System.currentTimeMillis()
        adState = LorveraAdState.LOADED
        if (autoShow) showAd(context)
    }

    fun showAd(context: Context) {
        // Only a LOADED ad can show, so a call while the ad is still loading does nothing.
        if (adState != LorveraAdState.LOADED) return
        adState = LorveraAdState.SHOWING
        // Registered before the activity starts, so the activity can look this controller up by
        // the identifier extra.
        InterstitialControllerCache.register(identifier, this)
        context.startActivity(Intent(context, InterstitialActivity::class.java).apply {
            putExtra(InterstitialActivity.INTERSTITIAL_CONTROLLER_KEY, this@LorveraInterstitial.identifier)
            // Starting an activity from a context that is not an Activity needs
            // FLAG_ACTIVITY_NEW_TASK, or Android refuses the start.
            if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        })
    }

    fun clearLoadedAd() {
        adContentView?.destroy()
        adContentView = null
        model = null
        // Other states are left as they are; for example, HIDDEN after a close stays HIDDEN.
        if (adState == LorveraAdState.LOADED) adState = LorveraAdState.INIT
    }

    fun destroy() {
        clearLoadedAd()
        // Set after clearLoadedAd, which would otherwise leave the state alone, so DESTROY is
        // final.
        adState = LorveraAdState.DESTROY
        listener = null
        deepLinkListener = null
    }

    override fun onInterstitialShow() {
        // The impression is recorded when the activity reports the ad on screen, not when it
        // loads.
        tracker.trackImpression()
        listener?.onAdEvent(LorveraAdEvent.SHOW)
    }

    override fun onInterstitialClose() {
        // A close while the ad is not SHOWING, such as a second close, is ignored.
        if (adState != LorveraAdState.SHOWING) return
        adState = LorveraAdState.HIDDEN
        // The content is freed after a close, so the next loadAd builds a new view.
        clearLoadedAd()
        listener?.onAdEvent(LorveraAdEvent.HIDE)
        reloadManager?.onResumeInterstitialClose()
    }

    // The ad page's own video: a video ad's player keeps its sound off while the page plays sound.
    override fun onInterstitialWebVideoMute() {}

    /**
     * Only a video interstitial has a player to mute; for an HTML ad this does nothing.
     */
    override fun onInterstitialWebVideoUnmute() {
        (adContentView as? VideoInterstitial)?.adVideoView?.mute()
    }
}
