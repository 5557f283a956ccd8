/*
 * Receives an ad click's deep link; performAdClick opens nothing else.
 */
package com.lorvera.sdk.ad

interface LorveraAdDeepLinkListener {
    fun onDeepLink(deepLink: String)
}
