/*
 * Implemented by the app to get an interstitial's ad events.
 */
package com.lorvera.sdk.ad

interface LorveraAdListener {
    fun onAdEvent(adEvent: LorveraAdEvent)
}
