/*
 * Loads one full-screen interstitial for an ad unit during construction, then either shows it as
 * soon as it loads or waits for show(). The ad listener logs every event under the identifier. It
 * passes clicked, closed, failed, loaded and opened events on to the caller's Listener, while
 * leaving the application is only logged. Setting cancelled before the load finishes stops the
 * automatic show but not the load itself. The autoShow flag is copied once in init and not changed
 * afterwards.
 */
package com.lorvera.sdk.ad.mediation.google

import android.content.Context
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.lorvera.sdk.utils.FunctionTag
import com.lorvera.sdk.utils.debugLog

class MediateGoogleInterstitial(context: Context, identifier: String, adUnit: String, autoShow: Boolean, listener: Listener) {

    interface Listener {
        fun onGoogleAdClicked()
        fun onGoogleAdClosed()
        fun onGoogleAdFailed()
        fun onGoogleAdLoaded()
        fun onGoogleAdShowed()
    }

    private val interstitialAd: InterstitialAd
    /**
     * The listener reads this through this@MediateGoogleInterstitial, because inside init the
     * constructor parameter of the same name would shadow it.
     */
    private var autoShow = false

    /**
     * Checked only in onAdLoaded. Setting it after the ad has loaded has no effect on that ad.
     */
    var cancelled = false

    init {
        this.autoShow = autoShow
        interstitialAd = InterstitialAd(context)
        interstitialAd.adUnitId = adUnit
        interstitialAd.adListener = object : AdListener() {

            override fun onAdClicked() {
                debugLog(this, "[" + identifier + "] Google onAdClicked()", FunctionTag.AD_LOAD)
                listener.onGoogleAdClicked()
            }

            override fun onAdClosed() {
                debugLog(this, "[" + identifier + "] Google onAdClosed()", FunctionTag.AD_LOAD)
                listener.onGoogleAdClosed()
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                // Only these four codes are logged. Any other code is not logged but still reaches
                // onGoogleAdFailed.
                when (errorCode) {
                    AdRequest.ERROR_CODE_INTERNAL_ERROR -> debugLog(this, "[" + identifier + "] Google onAdFailedToLoad(ERROR_CODE_INTERNAL_ERROR)", FunctionTag.AD_LOAD)
                    AdRequest.ERROR_CODE_INVALID_REQUEST -> debugLog(this, "[" + identifier + "] Google onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST)", FunctionTag.AD_LOAD)
                    AdRequest.ERROR_CODE_NETWORK_ERROR -> debugLog(this, "[" + identifier + "] Google onAdFailedToLoad(ERROR_CODE_NETWORK_ERROR)", FunctionTag.AD_LOAD)
                    AdRequest.ERROR_CODE_NO_FILL -> debugLog(this, "[" + identifier + "] Google onAdFailedToLoad(ERROR_CODE_NO_FILL)", FunctionTag.AD_LOAD)
                }
                listener.onGoogleAdFailed()
            }

            override fun onAdLeftApplication() {
                debugLog(this, "[" + identifier + "] Google onAdLeftApplication()", FunctionTag.AD_LOAD)
            }

            override fun onAdLoaded() {
                debugLog(this, "[" + identifier + "] Google onAdLoaded()", FunctionTag.AD_LOAD)
                listener.onGoogleAdLoaded()
                // The caller hears about the load before any automatic show. With autoShow true
                // and cancelled false, it therefore gets onGoogleAdLoaded first, then
                // onGoogleAdShowed from onAdOpened.
                if (!cancelled && this@MediateGoogleInterstitial.autoShow == true) {
                    interstitialAd.show()
                }
            }

            override fun onAdOpened() {
                debugLog(this, "[" + identifier + "] Google onAdOpened()", FunctionTag.AD_LOAD)
                listener.onGoogleAdShowed()
            }
        }
        // The listener is assigned before the load starts, so early callbacks are not missed.
        interstitialAd.loadAd(AdRequest.Builder().build())
    }

    /**
     * Used when autoShow is false, once onGoogleAdLoaded has reported a loaded ad. With autoShow
     * true, onAdLoaded already calls show itself.
     */
    fun show() {
        interstitialAd.show()
    }
}
