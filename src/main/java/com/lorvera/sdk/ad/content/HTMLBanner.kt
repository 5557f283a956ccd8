/*
 * Banner content that inflates a layout holding an AdWebView and a close button. Both stay hidden
 * until showWithSize sizes the web view and makes it and the button visible. destroy releases and
 * destroys the web view and cancels any close countdown.
 */
package com.lorvera.sdk.ad.content

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lorvera.sdk.R
import com.lorvera.sdk.ad.webview.AdWebView

class HTMLBanner : AdContent {

    private val closeButton: CloseButton

    constructor(context: Context) : super(context) {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.lorvera_html_banner, this, true)

        val closeButtonView: ViewGroup = findViewById(R.id.closeButtonView)
        closeButton = CloseButton(closeButtonView)

        contentDescription = "Lorvera Banner"

        // Hidden at first so no unsized web view shows before showWithSize runs.
        findViewById<AdWebView>(R.id.HTMLWebView).visibility = View.GONE
        closeButton.hide()
    }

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

    /**
     * Writes the width and height into the web view's layout params and assigns them back so the
     * new size is laid out.
     */
    override fun showWithSize(width: Int, height: Int) {
        val layoutParams = findViewById<AdWebView>(R.id.HTMLWebView).layoutParams
        layoutParams.height = height
        layoutParams.width = width

        findViewById<AdWebView>(R.id.HTMLWebView).setLayoutParams(layoutParams)
        findViewById<AdWebView>(R.id.HTMLWebView).visibility = View.VISIBLE

        closeButton.show()
    }
}
