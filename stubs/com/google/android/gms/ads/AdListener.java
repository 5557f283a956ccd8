/*
 * Stand-in for the pre-v20 Google Mobile Ads AdListener (not served by any registry): the callbacks
 * the SDK's mediation classes override. Ads are not rebuilt.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {}

    public void onAdFailedToLoad(int errorCode) {}

    public void onAdLeftApplication() {}

    public void onAdOpened() {}

    public void onAdLoaded() {}

    public void onAdClicked() {}
}
