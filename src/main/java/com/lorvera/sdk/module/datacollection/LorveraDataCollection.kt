/*
 * Sends named events through NetworkManager, each tagged with the shared session token plus the
 * advertising id and limit-ad-tracking flag from GoogleAdvertisingId. Both captureEvent overloads
 * log the request, wait for the id callback, then build and execute a data collection call whose
 * result is only logged; the map overload first turns its map into a JSON string with Gson.
 */
package com.lorvera.sdk.module.datacollection

import android.content.Context

import com.google.gson.Gson
import com.lorvera.sdk.google.GoogleAdvertisingId
import com.lorvera.sdk.network.NetworkManager
import com.lorvera.sdk.utils.FunctionTag
import com.lorvera.sdk.utils.TokenGenerator
import com.lorvera.sdk.utils.debugLog

class LorveraDataCollection {
    companion object {

        /**
         * Read inside the id callback, not when captureEvent is called, so a startNewSession in
         * between applies to events still waiting.
         */
        internal var sessionToken: String = ""

        // Replaces the session token sent with captured events by a newly generated one
        internal fun startNewSession() {
            sessionToken = TokenGenerator.generateUniqueToken()
        }

        @JvmStatic
        fun captureEvent(context: Context, event: String, param: String) {
            debugLog(this, "Capture event: $event, with param: $param", FunctionTag.DATA)
            GoogleAdvertisingId.get(context) { advertisingId: String, isLimitAdTrackingEnabled: Boolean ->
                NetworkManager.getDataCollectionCaller(sessionToken, event, param, advertisingId, isLimitAdTrackingEnabled)
                    .exec {
                        debugLog(this, "Capture event result: $it")
                    }
            }
        }

        /**
         * Same flow as the string overload; an empty map is sent as the JSON text {}.
         */
        @JvmStatic
        fun captureEvent(context: Context, event: String, params: Map<String, Any?>) {
            debugLog(this, "Capture event: $event, with params: $params", FunctionTag.DATA)
            // Serialized now, as the caller may change its map before the callback runs.
            val param = Gson().toJson(params)
            GoogleAdvertisingId.get(context) { advertisingId: String, isLimitAdTrackingEnabled: Boolean ->
                NetworkManager.getDataCollectionCaller(sessionToken, event, param, advertisingId, isLimitAdTrackingEnabled)
                    .exec {
                        debugLog(this, "Capture event result: $it")
                    }
            }
        }
    }
}
