/*
 * Supplies an advertising ID and limit-ad-tracking flag to callers through a callback, caching
 * both in companion fields shared by all callers. The first successful lookup runs on a new
 * background thread that queries AdvertisingIdClient, stores the result and then calls back. Later
 * calls find the cached value and call back at once on the caller's thread. If the lookup fails or
 * yields no ID, a time-based ID is stored instead, so later calls reuse it.
 */
package com.lorvera.sdk.google

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.lorvera.sdk.utils.debugLog
import com.lorvera.sdk.utils.errorLog
import java.lang.ref.WeakReference

class GoogleAdvertisingId {

    companion object {
        /**
         * Shared cache: null or empty means no lookup has finished yet, so get starts a new one.
         */
        var advertisingId: String? = null
        var isLimitAdTrackingEnabled = false

        /**
         * Each call made while nothing is cached starts its own lookup thread, and a null context
         * only logs, so the callback never fires.
         */
        fun get(context: Context?, callback: (advertisingId: String, isLimitAdTrackingEnabled: Boolean) -> Unit) {
            if (advertisingId.isNullOrEmpty()) {
                if (context != null) {
                    GoogleAdvertisingId().requestAdvertisingId(context, callback)
                } else {
                    errorLog(this, "No Context to get Google Advertising ID!!")
                }
            } else {
                callback.invoke(advertisingId!!, isLimitAdTrackingEnabled)
            }
        }
    }

    private fun requestAdvertisingId(context: Context, callback: (advertisingId: String, isLimitAdTrackingEnabled:Boolean) -> Unit) {
        debugLog(this, "getAdvertisingId()")

        // Held weakly so the worker thread does not keep an Activity alive; if it is collected,
        // get() returns null and the !! below throws, which the catch turns into the fallback
        // path.
        val contextRef = WeakReference(context)
        Thread(Runnable { fetchGoogleAdId(contextRef, callback) }).start()
    }

    private fun fetchGoogleAdId(reference: WeakReference<Context>, callback: (advertisingId: String, isLimitAdTrackingEnabled:Boolean) -> Unit) {
        debugLog(this, "getGoogleAdId()")

        var adInfo: AdvertisingIdClient.Info? = null
        try {
            // Blocking call, which is why it runs on the thread started above.
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(reference.get()!!)
        } catch (e: Exception) {
            errorLog(this, "getGoogleAdId()", e)
        }

        if (adInfo == null) {
            updateAdvertisingId(null, false, callback)
        } else {
            debugLog(this, "isLimitAdTrackingEnabled: ${adInfo.isLimitAdTrackingEnabled}")
            updateAdvertisingId(adInfo.id, adInfo.isLimitAdTrackingEnabled, callback)
        }
    }

    private fun updateAdvertisingId(id: String?, limitAdTrackingEnabled: Boolean, callback: (advertisingId: String, isLimitAdTrackingEnabled:Boolean) -> Unit) {
        // In the fallback branch the flag is left as it was, false unless an earlier lookup set
        // it.
        if (id.isNullOrEmpty()) {
            // No advertising id available: fall back to a time-based id
            GoogleAdvertisingId.advertisingId = "u" + System.currentTimeMillis()
        } else {
            GoogleAdvertisingId.advertisingId = id
            GoogleAdvertisingId.isLimitAdTrackingEnabled = limitAdTrackingEnabled
        }

        debugLog(this, "updateAdvertisingId() advertisingId: ${GoogleAdvertisingId.advertisingId} isLimitAdTrackingEnabled: ${GoogleAdvertisingId.isLimitAdTrackingEnabled}")
        // Runs on the worker thread on the lookup path, so callers must switch threads themselves
        // before touching UI.
        callback.invoke(GoogleAdvertisingId.advertisingId!!, GoogleAdvertisingId.isLimitAdTrackingEnabled)
    }
}
