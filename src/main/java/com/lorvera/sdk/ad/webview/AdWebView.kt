/*
 * Wraps a JavaScript-enabled WebView so that an ad page's navigations are sorted before the
 * platform loads them. Page finish, layout and window visibility events reach both the
 * MRAIDHandler and the host's Listener, and progress events reach the Listener. loadAd installs a
 * fresh handler before loading the HTML, and mraidListener turns that handler's requests into
 * InteractionListener calls. release drops the handler and both listeners, after which the
 * callbacks here reach nobody.
 */
package com.lorvera.sdk.ad.webview

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.lorvera.sdk.ad.webview.mraid.MRAIDHandler
import com.lorvera.sdk.utils.ClickAction

/**
 * The WebView of HTML ads and of the in-app browser. An ad page (loadAd) gets an MRAIDHandler:
 * "mraid:" urls go to it, "lorvera://mute|unmute" to the interaction listener, every other url to
 * the listener's onUrlLoading.
 */
@SuppressLint("SetJavaScriptEnabled")
class AdWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    WebView(context, attrs) {

    /**
     * The Boolean from onUrlLoading goes straight back to the WebView: true stops the WebView from
     * loading the url itself, false lets it load.
     */
    interface Listener {
        fun onLoadFail()
        fun onPageFinished()
        fun onProgressChanged(webView: WebView?, progress: Int)
        fun onUrlLoading(url: String): Boolean
        fun onWebViewWindowVisibleChange(visibility: Int)
        fun onWebViewLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int)
    }

    interface InteractionListener {
        fun onAdClose()
        fun onHideCloseButton()
        fun onShowCloseButton()
        fun onAdCloseFromFullScreen()
        fun onAdFullScreen()
        fun onWebVideoMute()
        fun onWebVideoUnmute()
    }

    private var listener: Listener? = null
    private var interactionListener: InteractionListener? = null
    private var mraidHandler: MRAIDHandler? = null

    init {
        settings.javaScriptEnabled = true
        webViewClient = object : WebViewClient() {
            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                val action = ClickAction.resolve(url)
                return when {
                    // An mraid url that arrives with no handler (before loadAd or after release)
                    // fails this branch and goes to onUrlLoading like any other link.
                    action == ClickAction.MRAID_ACTION && mraidHandler != null -> {
                        mraidHandler?.processUrl(url)
                        true
                    }
                    // action.url holds what ClickAction.resolve just parsed from this url.
                    action == ClickAction.LORVERA_ACTION && action.url == "mute" -> {
                        interactionListener?.onWebVideoMute()
                        true
                    }
                    // A lorvera url other than mute or unmute falls through to the listener's
                    // onUrlLoading.
                    action == ClickAction.LORVERA_ACTION && action.url == "unmute" -> {
                        interactionListener?.onWebVideoUnmute()
                        true
                    }
                    else -> listener?.onUrlLoading(url) ?: false
                }
            }

            override fun onPageFinished(view: WebView, url: String?) {
                mraidHandler?.finishEvent()
                listener?.onPageFinished()
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                // Only a failed main document counts. Failing images or scripts inside the page
                // are ignored.
                if (request.isForMainFrame) listener?.onLoadFail()
            }
        }
        webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                listener?.onProgressChanged(view, newProgress)
            }
        }
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun setInteractionListener(listener: InteractionListener?) {
        interactionListener = listener
    }

    /** Shows an ad page; an interstitial's page can't expand or resize. */
    internal fun loadAd(html: String, isInterstitial: Boolean, sizeMode: Int) {
        // Every call builds a new handler with its listener and size mode before the HTML loads,
        // so the new page's mraid urls, layout events and finish event reach it.
        mraidHandler = MRAIDHandler(this, isInterstitial).also {
            it.listener = mraidListener
            it.sizeMode = sizeMode
        }
        // With a null base url the page loads as about:blank, so relative urls in the HTML don't
        // resolve against any server.
        loadDataWithBaseURL(null, html, "text/html", "utf-8", null)
    }

    fun release() {
        // After this, an mraid or any other url hits the else branch with no listener and returns
        // false, so the WebView loads it itself.
        mraidHandler?.release()
        mraidHandler = null
        listener = null
        interactionListener = null
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // super runs first so the handler and listener are told only after the view has been laid
        // out.
        super.onLayout(changed, left, top, right, bottom)
        mraidHandler?.webViewOnLayout()
        listener?.onWebViewLayout(changed, left, top, right, bottom)
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        mraidHandler?.webViewOnVisibilityChange(visibility)
        listener?.onWebViewWindowVisibleChange(visibility)
    }

    /**
     * Kotlin initializes this after the init block above, which is fine because only loadAd reads
     * it, and loadAd runs after construction.
     */
    private val mraidListener = object : MRAIDHandler.Listener {
        override fun onMRAIDUseCustomClose(useCustomClose: Boolean) {
            if (useCustomClose) interactionListener?.onHideCloseButton() else interactionListener?.onShowCloseButton()
        }

        override fun onRestoreScreenStateRequest() {
            interactionListener?.onAdCloseFromFullScreen()
        }

        override fun onFullScreenRequest() {
            interactionListener?.onAdFullScreen()
        }

        override fun onMRAIDOpen(url: String) {
            // The page's open request takes the same route as a clicked link; the Boolean it
            // returns is dropped.
            listener?.onUrlLoading(url)
        }

        override fun onMRAIDHideAd() {
            interactionListener?.onAdClose()
        }
    }
}
