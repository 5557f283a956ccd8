/*
 * Builds a VAST playlist request URL asynchronously. build waits for the advertising id, then
 * onAdvertisingIdReady adds the optional profile, duration and custom map to the fixed parameters
 * from buildUrl. The coordinates come from the shared LocationManager, so they hold its last fix,
 * or default coordinates if none arrived.
 */
package com.lorvera.sdk.module.vast

import android.content.Context
import com.google.gson.Gson
import com.lorvera.sdk.LorveraSDKApplication
import com.lorvera.sdk.google.GoogleAdvertisingId
import com.lorvera.sdk.module.location.LocationManager
import com.lorvera.sdk.utils.TokenGenerator
import java.net.URLEncoder

class LorveraVASTUrlBuilder(
    private val context: Context,
    var adProfile: String = "",
    var contentDuration: Int = 0,
    var customParams: MutableMap<String, Any> = mutableMapOf()
) {

    private val baseUrl = "https://ad.vastserver.example/vast/v1/playlist"

    private fun buildUrl(advertisingId: String, advertisingLimitedTracking: Boolean): StringBuilder {
        // Whole seconds since the epoch; for example, 12345 ms becomes "12".
        val timestamp = (System.currentTimeMillis() / 1000).toString()
        val loc = LocationManager.instance.getCurrentLocation()
        // Values in this block are inserted without URL encoding, unlike ap and kv.
        val builder = StringBuilder(
            baseUrl +
                "?s=$advertisingId" +
                "&oo=$advertisingLimitedTracking" +
                "&token=${TokenGenerator.generateUniqueToken()}" +
                "&_=$timestamp" +
                "&lat=${loc.latitude}" +
                "&lon=${loc.longitude}"
        )
        // The device fields are added only when deviceInfo is set; otherwise the URL ends after
        // lon.
        LorveraSDKApplication.deviceInfo?.apply {
            builder.append(
                "&app_ver=$appVersion" +
                    "&app_id=$appIdentifier" +
                    "&make=$deviceManufacturer" +
                    "&model=$deviceModel" +
                    "&os=Android" +
                    "&osv=$osVersion" +
                    "&sdk=2" +
                    "&ver=$sdkVersion" +
                    "&ss=$sdkBuildVersion"
            )
        }
        return builder
    }

    fun build(callback: (result: String) -> Unit) {
        // The URL is assembled inside this callback, so its timestamp and location reflect when
        // the id arrived, not when build was called.
        GoogleAdvertisingId.get(context) { advertisingId, advertisingLimitedTracking ->
            callback(onAdvertisingIdReady(advertisingId, advertisingLimitedTracking))
        }
    }

    private fun onAdvertisingIdReady(advertisingId: String, advertisingLimitedTracking: Boolean): String {
        val builder = buildUrl(advertisingId, advertisingLimitedTracking)
        // Whitespace-only profiles are skipped. URLEncoder form-encodes in UTF-8, so spaces become
        // "+".
        if (adProfile.isNotBlank()) {
            builder.append("&ap=${URLEncoder.encode(adProfile, "UTF-8")}")
        }
        // Zero or negative durations are left out.
        if (contentDuration > 0) {
            builder.append("&duration=$contentDuration")
        }
        if (customParams.isNotEmpty()) {
            // The whole map becomes one JSON string sent as a single kv value; for example,
            // {"a":1} is appended as %7B%22a%22%3A1%7D.
            val gson = Gson()
            val json = gson.toJson(customParams)
            val urlEncodedString = URLEncoder.encode(json, "UTF-8")
            builder.append("&kv=$urlEncodedString")
        }
        return builder.toString()
    }
}
