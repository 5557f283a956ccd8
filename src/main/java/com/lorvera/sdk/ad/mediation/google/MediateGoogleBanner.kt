/*
 * Creates a publisher banner view for one ad unit and starts loading an ad into it as soon as the
 * object is constructed. The constructor sets the unit and the allowed sizes, then attaches a
 * listener that logs each event under the given identifier and passes the closed, failed and
 * loaded events on to the caller's Listener. Only after that does it request the ad. Callers get
 * the view through adView and must add it to a layout themselves.
 */
package com.lorvera.sdk.ad.mediation.google

import android.content.Context
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.lorvera.sdk.utils.FunctionTag
import com.lorvera.sdk.utils.debugLog

class MediateGoogleBanner(context: Context, identifier: String, adUnit: String, listener: Listener) {

    /**
     * Implemented by the mediation caller; each method is called right after the matching log line
     * in the ad listener below.
     */
    interface Listener {
        fun onGoogleAdClosed()
        fun onGoogleAdFailed()
        fun onGoogleAdLoaded()
    }

    val adView = PublisherAdView(context)
    init {
        adView.adUnitId = adUnit
        // Any of these four sizes is accepted for the served ad, from the 300x250 medium rectangle
        // down to a smart banner that is sized to the screen width.
        adView.adSizes = arrayOf(AdSize.MEDIUM_RECTANGLE, AdSize.LARGE_BANNER, AdSize.BANNER, AdSize.SMART_BANNER)
        adView.adListener = object : AdListener() {

            override fun onAdClosed() {
                debugLog(this, "[" + identifier + "] Google onAdClosed()", FunctionTag.AD_LOAD)
                listener.onGoogleAdClosed()
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                // Only these four codes are logged. Any other code skips logging but still reaches
                // onGoogleAdFailed.
                when (errorCode) {
                    AdRequest.ERROR_CODE_INTERNAL_ERROR -> debugLog(this, "[" + identifier + "] Google onAdFailedToLoad(ERROR_CODE_INTERNAL_ERROR)", FunctionTag.AD_LOAD)
                    AdRequest.ERROR_CODE_INVALID_REQUEST -> debugLog(this, "[" + identifier + "] Google onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST)", FunctionTag.AD_LOAD)
                    AdRequest.ERROR_CODE_NETWORK_ERROR -> debugLog(this, "[" + identifier + "] Google onAdFailedToLoad(ERROR_CODE_NETWORK_ERROR)", FunctionTag.AD_LOAD)
                    AdRequest.ERROR_CODE_NO_FILL -> debugLog(this, "[" + identifier + "] Google onAdFailedToLoad(ERROR_CODE_NO_FILL)", FunctionTag.AD_LOAD)
                }
                listener.onGoogleAdFailed()
            }

            override fun onAdLoaded() {
                debugLog(this, "[" + identifier + "] Google onAdLoaded()", FunctionTag.AD_LOAD)
                listener.onGoogleAdLoaded()
            }
        }
        // The load starts inside init, so the listener has to be assigned before this line.
        // Callbacks can arrive before the caller has added adView to a layout.
        adView.loadAd(PublisherAdRequest.Builder().build())
        debugLog(this, "Google Ad with adUnit: $adUnit initialized.")
    }
}
