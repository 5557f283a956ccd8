/*
 * Shows an ad's landing page inside the app. onCreate reads the URL from the IN_APP_LANDING_URL
 * extra, enables zoom and DOM storage on the AdWebView and registers this activity as its
 * listener. Toolbar buttons go back, go forward, share the current URL or close the browser. The
 * system back key walks web history before it closes the browser. The overlay is shown in onStart
 * and hidden in onStop, which also finishes the activity. onUrlLoading sorts each link by
 * ClickAction and decides which flag goes back to the web view.
 */
package com.lorvera.sdk.ad.landing

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ProgressBar
import com.lorvera.sdk.R
import com.lorvera.sdk.ad.webview.AdWebView
import com.lorvera.sdk.utils.ClickAction
import com.lorvera.sdk.utils.OverlayManager
import com.lorvera.sdk.utils.debugLog

class InAppBrowserActivity : Activity(), AdWebView.Listener {

    companion object {
        const val IN_APP_LANDING_URL = "IN_APP_LANDING_URL"
    }

    private fun shareUrl(){
        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.type = "text/plain"

        // Before Lollipop the deprecated clear-when-task-reset flag is added; from Lollipop on,
        // the shared intent is flagged to open as a new document.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            @Suppress("DEPRECATION")
            sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET)
        } else {
            sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
        }

        // Shares the page the web view shows now, which may differ from the landing URL after the
        // user has navigated.
        val url = findViewById<AdWebView>(R.id.inappWebView).url
        sharingIntent.putExtra(Intent.EXTRA_TEXT, url)
        startActivity(Intent.createChooser(sharingIntent, "Share to:"))
    }

    private fun closeBrowser(){
        debugLog(this, "In App Browser close")
        finish()
        // Called after finish so the hold and close animations replace the default exit
        // transition.
        overridePendingTransition(R.anim.lorvera_activity_hold, R.anim.lorvera_activity_close)
    }

    override fun onBackPressed() {
        // Back steps through web history first and closes the browser only when there is nothing
        // left to go back to.
        if (findViewById<AdWebView>(R.id.inappWebView).canGoBack()) findViewById<AdWebView>(R.id.inappWebView).goBack()
        else closeBrowser()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lorvera_inapp_browser)
        val landingUrl = intent.getStringExtra(IN_APP_LANDING_URL)
        findViewById<AdWebView>(R.id.inappWebView).apply {
            settings.apply {
                useWideViewPort = true
                setSupportZoom(true)
                builtInZoomControls = true
                displayZoomControls = true
                loadWithOverviewMode = true
                domStorageEnabled = true
            }
            // Registered before loadUrl so that callbacks from the first load reach this activity.
            setListener(this@InAppBrowserActivity)
            loadUrl(landingUrl)
        }
        findViewById<ImageView>(R.id.inappBackwardButton).setOnClickListener {
            findViewById<AdWebView>(R.id.inappWebView).goBack()
        }
        findViewById<ImageView>(R.id.inappForwardButton).setOnClickListener {
            findViewById<AdWebView>(R.id.inappWebView).goForward()
        }
        findViewById<ImageView>(R.id.inappShareButton).setOnClickListener {
            shareUrl()
        }
        findViewById<ImageView>(R.id.inappCloseButton).setOnClickListener {
            closeBrowser()
        }
    }

    override fun onDestroy() {
        // The web view is released and destroyed before super.onDestroy, while findViewById can
        // still resolve it.
        findViewById<AdWebView>(R.id.inappWebView).apply {
            release()
            destroy()
        }
        super.onDestroy()
    }

    override fun onLoadFail() {
        debugLog(this, "onLoadFail()")
        findViewById<ProgressBar>(R.id.inappProgressBar).visibility = View.GONE
    }

    override fun onPageFinished() {
        debugLog(this, "onPageFinish()")
        // The bar is hidden on both finish and failure, so a failed load does not leave it
        // showing.
        findViewById<ProgressBar>(R.id.inappProgressBar).visibility = View.GONE
    }

    override fun onProgressChanged(webView: WebView?, progress: Int) {
        findViewById<ProgressBar>(R.id.inappProgressBar).progress = progress
    }

    override fun onStart() {
        super.onStart()
        OverlayManager.showOverlay(this)
    }

    override fun onStop() {
        super.onStop()
        // Finishing here means that moving to the background ends the browser instead of leaving
        // it on the back stack.
        finish()
        OverlayManager.hideOverlay(this)
    }

    override fun onUrlLoading(url: String): Boolean {
        // Starts true. IN_APP_BROWSER keeps it after loading the resolved url into this same web
        // view, and the catch-all branch keeps it after performing the action. Deep links, plain
        // HTTP and unidentified links return false.
        var orUrlLoading = true
        val action = ClickAction.resolve(url)
        debugLog(this, "Resolved click action: ${action.name}, url: $url")
        when(action) {
            ClickAction.DEEP_LINK -> { orUrlLoading = false }
            ClickAction.IN_APP_BROWSER -> findViewById<AdWebView>(R.id.inappWebView).loadUrl(action.url)
            ClickAction.NORMAL_HTTP -> { orUrlLoading = false }
            ClickAction.UNIDENTIFIED -> { orUrlLoading = false }
            else -> { action.perform(this, null) }
        }
        return orUrlLoading
    }

    override fun onWebViewWindowVisibleChange(visibility: Int) {}

    override fun onWebViewLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) { }

}
