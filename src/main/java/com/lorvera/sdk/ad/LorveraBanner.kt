/*
 * Runs a state machine on adState. loadAd sets LOADING, fetches the advertising id, requests a 320
 * x 50 ad and posts the result to show on the main thread. show acts only while still LOADING: it
 * builds a video or HTML content view, starts tracking, attaches the view and sets SHOWING. hide
 * and destroy post the content's removal, and destroy also unregisters the listener added in init.
 * bindToView may come before or after loading, because attach waits for a container and a later
 * bind attaches the existing content.
 */
package com.lorvera.sdk.ad

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import com.lorvera.sdk.ad.content.AdContent
import com.lorvera.sdk.ad.content.HTMLBanner
import com.lorvera.sdk.ad.content.VideoBanner
import com.lorvera.sdk.ad.webview.AdWebView
import com.lorvera.sdk.google.GoogleAdvertisingId
import com.lorvera.sdk.model.LorveraAd
import com.lorvera.sdk.module.reload.LorveraReloadManager
import com.lorvera.sdk.network.NetworkManager
import com.lorvera.sdk.utils.AdSizeHelper
import com.lorvera.sdk.utils.FunctionTag
import com.lorvera.sdk.utils.LorveraAdTracker
import com.lorvera.sdk.utils.Size
import com.lorvera.sdk.utils.debugLog
import com.lorvera.sdk.utils.errorLog

/**
 * A banner ad shown in the ViewGroup it is bound to. loadAd asks the ad server for an ad of the ad
 * code and shows it there; hide takes it down. It may be called from any thread: the views are
 * changed on the main thread. Unless LorveraReloadManager drives it (selfReload false), it loads
 * again when the app comes back to the front.
 */
class LorveraBanner(private val context: Context, val identifier: String, private val adCode: String) {

    /** The ad size the banner accepts, in dips. */
    class AdSize(val width: Int, val height: Int)

    var adState = LorveraAdState.INIT
        private set
    /**
     * True by default, so every banner reloads on app resume unless the app turns this off.
     */
    var selfReload = true

    /**
     * The same 320 x 50 size is sent with every request.
     */
    private val adSize = AdSize(320, 50)
    private val mainHandler = Handler(Looper.getMainLooper())
    private var container: ViewGroup? = null
    private var adContent: AdContent? = null
    private var model: LorveraAd? = null
    private val tracker = LorveraAdTracker()

    private val appLifecycleListener = object : LorveraReloadManager.AppLifecycleListener {
        override fun onAppBackground() {}
        override fun onAppResume() {
            // HIDDEN and NO_AD banners reload here too; only DESTROY stops it.
            if (selfReload && adState != LorveraAdState.DESTROY) loadAd()
        }
    }

    init {
        LorveraReloadManager.instance.addAppLifecycleListener(appLifecycleListener)
    }

    fun bindToView(view: ViewGroup) {
        container = view
        // Posted so addView runs on the main thread. Without content yet nothing happens, and show
        // attaches to this container later.
        adContent?.let { mainHandler.post { attach(it) } }
    }

    fun loadAd() {
        if (adState == LorveraAdState.DESTROY) return
        debugLog(this, "[$identifier] loadAd($adCode)", FunctionTag.AD_LOAD)
        // Set before the id lookup, so a second loadAd during a fetch sends another request. The
        // first answer to arrive is shown and sets SHOWING; the later one finds a state other than
        // LOADING and is dropped.
        adState = LorveraAdState.LOADING
        // A result that is not a LorveraAd becomes null and ends in NO_AD.
        GoogleAdvertisingId.get(context) { advertisingId, isLimitAdTrackingEnabled ->
            NetworkManager.getAdRequestCaller(adCode, adSize.width, adSize.height, advertisingId, isLimitAdTrackingEnabled)
                .exec { result -> mainHandler.post { show(result as? LorveraAd) } }
        }
    }

    fun hide() {
        if (adState == LorveraAdState.DESTROY) return
        // Set at once, off the main thread too, so a response still on its way finds HIDDEN and is
        // dropped by show.
        adState = LorveraAdState.HIDDEN
        mainHandler.post { removeContent() }
    }

    fun destroy() {
        // hide runs first, while the state still allows it, so the content's removal is posted
        // before DESTROY makes hide a no-op.
        hide()
        adState = LorveraAdState.DESTROY
        LorveraReloadManager.instance.removeAppLifecycleListener(appLifecycleListener)
    }

    private fun show(ad: LorveraAd?) {
        // A hide or destroy while the ad was on its way wins.
        if (adState != LorveraAdState.LOADING) return
        if (ad == null) {
            errorLog(this, "[$identifier] no ad for $adCode", FunctionTag.AD_LOAD)
            adState = LorveraAdState.NO_AD
            return
        }
        // Any earlier content is detached and destroyed before the new ad replaces it, as on a
        // resume reload.
        removeContent()
        model = ad
        // No deep link listener is given, so a banner's deep link clicks open nothing.
        val onClick = { url: String -> performAdClick(context, url, ad, null) }
        val content = if (ad.adType == LorveraAd.Type.VIDEO) {
            VideoBanner(context).also {
                bindVideoAd(context, it.getVideoView(), ad, tracker, onClick)
            }
        } else {
            // A missing html body loads as an empty page.
            HTMLBanner(context).also { it.getAdWebView().loadAd(ad.html ?: "", false, ad.sizeMode, onClick) }
        }
        // The ad page's close hides the banner; its custom close hides or shows the close button.
        (content as? HTMLBanner)?.getAdWebView()?.setInteractionListener(object : AdWebView.InteractionListener {
            override fun onAdClose() = hide()
            override fun onHideCloseButton() = content.getCloseButton().hide()
            override fun onShowCloseButton() = content.getCloseButton().show()
            override fun onAdCloseFromFullScreen() {}
            override fun onAdFullScreen() {}
            override fun onWebVideoMute() {}
            override fun onWebVideoUnmute() {}
        })
        // The close button takes the same path as the page's close: state HIDDEN, then the content
        // is removed.
        content.getCloseButton().setOnClickListener { hide() }
        // The old session is cleared first so the previous ad's events don't mix with the new
        // one's.
        tracker.clear()
        tracker.createTrackingSession(ad, adCode, content)
        adContent = content
        attach(content)
        // SHOWING is set even when no container is bound yet; attach then left the content
        // unattached.
        adState = LorveraAdState.SHOWING
        // One impression per ad shown, recorded after the state change.
        tracker.trackImpression()
    }

    private fun attach(content: AdContent) {
        // Without a container the content stays unattached until bindToView calls this again.
        val view = container ?: return
        (content.parent as? ViewGroup)?.removeView(content)
        view.addView(content)
        // Without a model the content is added but not sized.
        val ad = model ?: return
        // Before layout the container's width is 0, so the screen width stands in; the height is
        // passed as it is, even 0.
        val width = if (view.width > 0) view.width else context.resources.displayMetrics.widthPixels
        val size = AdSizeHelper.getScaledAdSize(context, Size(width, view.height), ad, false)
        content.showWithSize(size.width, size.height)
    }

    private fun removeContent() {
        adContent?.let {
            (it.parent as? ViewGroup)?.removeView(it)
            // The content is detached before it is destroyed, so the container no longer holds it.
            it.destroy()
        }
        adContent = null
    }
}
