/*
 * What an interstitial reports: shown, closed, or no ad returned.
 */
package com.lorvera.sdk.ad

enum class LorveraAdEvent {
    SHOW, HIDE, NO_AD
}
