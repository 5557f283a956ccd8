/*
 * Interstitial content that inflates a layout with an AdWebView and a close button. Unlike the
 * banner, nothing is hidden at construction, and showWithSize only resizes the web view without
 * changing any visibility.
 */
package com.lorvera.sdk.ad.content

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.lorvera.sdk.R
import com.lorvera.sdk.ad.webview.AdWebView

class HTMLInterstitial : AdContent {

    private val closeButton: CloseButton

    constructor(context: Context) : super(context) {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.lorvera_html_interstitial, this, true)

        val closeButtonView: ViewGroup = findViewById(R.id.closeButtonView)
        closeButton = CloseButton(closeButtonView)

        contentDescription = "Lorvera Interstitial"
    }

    /**
     * The web view is released and then destroyed, and the countdown timer is cancelled so it
     * stops ticking once the content is gone.
     */
    override fun destroy() {
        findViewById<AdWebView>(R.id.HTMLWebView).release()
        findViewById<AdWebView>(R.id.HTMLWebView).destroy()
        closeButton.stopCloseCountdown()
    }

    override fun getCloseButton(): CloseButton {
        return closeButton
    }

    fun getAdWebView(): AdWebView {
        return findViewById(R.id.HTMLWebView)
    }

    override fun showWithSize(width: Int, height: Int) {
        val layoutParams = findViewById<AdWebView>(R.id.HTMLWebView).layoutParams
        layoutParams.height = height
        layoutParams.width = width

        findViewById<AdWebView>(R.id.HTMLWebView).setLayoutParams(layoutParams)
    }
}
