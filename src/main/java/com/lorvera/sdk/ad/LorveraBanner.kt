package com.lorvera.sdk.ad

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import com.lorvera.sdk.ad.content.AdContent
import com.lorvera.sdk.ad.content.HTMLBanner
import com.lorvera.sdk.ad.webview.AdWebView
import com.lorvera.sdk.google.GoogleAdvertisingId
import com.lorvera.sdk.model.LorveraAd
import com.lorvera.sdk.network.NetworkManager
import com.lorvera.sdk.utils.AdSizeHelper
import com.lorvera.sdk.utils.ClickAction
import com.lorvera.sdk.utils.FunctionTag
import com.lorvera.sdk.utils.Size
import com.lorvera.sdk.utils.UrlResolver
import com.lorvera.sdk.utils.debugLog
import com.lorvera.sdk.utils.errorLog

/**
 * A banner ad shown in the ViewGroup it is bound to. loadAd asks the ad server for an ad of the ad
 * code and shows it there; hide takes it down. It may be called from any thread: the views are
 * changed on the main thread. Unless LorveraReloadManager drives it (selfReload false), it loads
 * again when the app comes back to the front.
 */
class LorveraBanner @JvmOverloads constructor(
    private val context: Context,
    val identifier: String,
    val adCode: String,
    val adSize: AdSize = AdSize(320, 50)
) {

    /** The ad size the banner accepts, in dips. */
    class AdSize(val width: Int, val height: Int)

    var adState = LorveraAdState.INIT
        private set
    var selfReload = true
    var listener: LorveraAdListener? = null
    var deepLinkListener: LorveraAdDeepLinkListener? = null

    private val mainHandler = Handler(Looper.getMainLooper())
    private var container: ViewGroup? = null
    private var adContent: AdContent? = null
    private var model: LorveraAd? = null

    fun bindToView(view: ViewGroup) {
        container = view
        adContent?.let { mainHandler.post { attach(it) } }
    }

    fun loadAd() {
        if (adState == LorveraAdState.DESTROY) return
        debugLog(this, "[$identifier] loadAd($adCode)", FunctionTag.AD_LOAD)
        adState = LorveraAdState.LOADING
        listener?.onAdEvent(LorveraAdEvent.LOADING)
        GoogleAdvertisingId.get(context) { advertisingId, isLimitAdTrackingEnabled ->
            NetworkManager.getAdRequestCaller(adCode, adSize.width, adSize.height, advertisingId, isLimitAdTrackingEnabled)
                .exec { result -> mainHandler.post { show(result as? LorveraAd) } }
        }
    }

    fun hide() {
        if (adState == LorveraAdState.DESTROY) return
        adState = LorveraAdState.HIDDEN
        mainHandler.post {
            removeContent()
            listener?.onAdEvent(LorveraAdEvent.HIDE)
        }
    }

    fun destroy() {
        hide()
        adState = LorveraAdState.DESTROY
    }

    private fun show(ad: LorveraAd?) {
        // A hide or destroy while the ad was on its way wins.
        if (adState != LorveraAdState.LOADING) return
        if (ad?.html == null) {
            errorLog(this, "[$identifier] no ad for $adCode", FunctionTag.AD_LOAD)
            adState = LorveraAdState.NO_AD
            listener?.onAdEvent(LorveraAdEvent.NO_AD)
            return
        }
        removeContent()
        model = ad
        val content = HTMLBanner(context)
        content.getAdWebView().setListener(object : AdWebViewListener() {
            override fun onUrlLoading(url: String): Boolean {
                listener?.onAdEvent(LorveraAdEvent.CLICK)
                return performAdClick(context, url, model, deepLinkListener)
            }
        })
        content.getCloseButton().setOnClickListener { hide() }
        content.getAdWebView().loadAd(ad.html, false, ad.sc)
        adContent = content
        attach(content)
        adState = LorveraAdState.SHOWING
        listener?.onAdEvent(LorveraAdEvent.SHOW)
    }

    private fun attach(content: AdContent) {
        val view = container ?: return
        (content.parent as? ViewGroup)?.removeView(content)
        view.addView(content)
        val ad = model ?: return
        val width = if (view.width > 0) view.width else context.resources.displayMetrics.widthPixels
        val size = AdSizeHelper.getScaledAdSize(context, Size(width, view.height), ad, false)
        content.showWithSize(size.width, size.height)
    }

    private fun removeContent() {
        adContent?.let {
            (it.parent as? ViewGroup)?.removeView(it)
            it.destroy()
        }
        adContent = null
    }
}

/** An AdWebView listener that only handles clicks. */
internal abstract class AdWebViewListener : AdWebView.Listener {
    override fun onLoadFail() {}
    override fun onPageFinished() {}
    override fun onProgressChanged(webView: android.webkit.WebView?, progress: Int) {}
    override fun onWebViewWindowVisibleChange(visibility: Int) {}
    override fun onWebViewLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {}
}

/**
 * An ad's click: a deep link goes to the app's listener; an http(s) link is followed through its
 * (click tracking) redirects first; the url reached is performed by its ClickAction.
 */
internal fun performAdClick(context: Context, url: String, ad: LorveraAd?, deepLinkListener: LorveraAdDeepLinkListener?): Boolean {
    val action = ClickAction.resolve(url)
    when (action) {
        ClickAction.DEEP_LINK -> deepLinkListener?.onDeepLink(action.url)
        ClickAction.NORMAL_HTTP -> UrlResolver.resolve(url) { finalUrl ->
            Handler(Looper.getMainLooper()).post { ClickAction.resolve(finalUrl).perform(context, ad?.message) }
        }
        else -> action.perform(context, ad?.message)
    }
    return true
}
