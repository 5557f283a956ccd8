/*
 * Each get...Caller returns a ready Request bound to one endpoint and OkHttp client; the caller
 * then runs exec and receives the result on a callback. All calls share one OkHttpClient, except
 * the url resolver, which uses a copy that doesn't follow redirects. Most calls send the
 * advertising id as "s", the tracking flag as "oo" and a time stamp in seconds as "_". Only the ad
 * request parses its body, and the settings request is built by SettingsRequest. The others hand
 * back the raw retrofit Response, or null when no answer came.
 */
package com.lorvera.sdk.network

import com.google.gson.Gson
import com.lorvera.sdk.LorveraSDKApplication
import com.lorvera.sdk.model.LorveraAd
import com.lorvera.sdk.network.request.Request
import com.lorvera.sdk.network.request.settings.SettingsRequest
import com.lorvera.sdk.network.request.settings.SettingsRequestParams
import com.lorvera.sdk.utils.FunctionTag
import com.lorvera.sdk.utils.debugLog
import com.lorvera.sdk.utils.errorLog
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * Builds the SDK's calls to the ad servers.
 */
internal object NetworkManager {

    private const val AD_URL = "http://sdk.adserver.example/ad"
    private const val SETTINGS_URL = "http://sdk.adserver.example/"
    private const val DATA_COLLECTION_URL = "http://sdk.adserver.example/collect"
    private const val SERVE_IMPRESSION_URL = "http://sdk.adserver.example/impression"
    private const val VIDEO_TRACKING_URL = "http://sdk.adserver.example/track"

    /**
     * One client is shared, and the no-redirect copy made by newBuilder shares its connection pool
     * and dispatcher.
     */
    private val client = OkHttpClient()
    // Redirects come back as responses, so UrlResolver can follow and count them itself.
    private val noRedirectClient = client.newBuilder().followRedirects(false).followSslRedirects(false).build()

    /**
     * Booleans go out as "1" or "0", the form the "oo" parameter takes.
     */
    private fun flag(value: Boolean) = if (value) "1" else "0"
    /**
     * Whole seconds, truncated: 1234567 ms gives "1234".
     */
    private fun timeStamp() = (System.currentTimeMillis() / 1000).toString()

    fun getSettingsRequestCaller(advertisingId: String, advertisingIdStatus: Boolean): Request =
        SettingsRequest().setService(SETTINGS_URL, client).apply {
            // Without device info the params stay unset and exec reports null.
            LorveraSDKApplication.deviceInfo?.let {
                setParams(SettingsRequestParams.build(advertisingId, advertisingIdStatus, it).toMap())
            }
        }

    /** exec's result: the LorveraAd the server filled, or null (no ad, or no answer). */
    fun getAdRequestCaller(adCode: String, width: Int, height: Int, advertisingId: String,
                           isLimitAdTrackingEnabled: Boolean): Request =
        HttpRequest { Gson().fromJson(it.charStream(), LorveraAd::class.java) }
            .setService(AD_URL, client).setParams(mapOf(
            "adcode" to adCode,
            "w" to width.toString(),
            "h" to height.toString(),
            "s" to advertisingId,
            "oo" to flag(isLimitAdTrackingEnabled),
            "app_id" to (LorveraSDKApplication.deviceInfo?.appIdentifier ?: ""),
            "_" to timeStamp()))

    /**
     * Sends one session event. event and param go to the server unchanged, and app_id is "" until
     * device info exists.
     */
    fun getDataCollectionCaller(sessionToken: String, event: String, param: String,
                                advertisingId: String, isLimitAdTrackingEnabled: Boolean): Request =
        HttpRequest().setService(DATA_COLLECTION_URL, client).setParams(mapOf(
            "s" to advertisingId,
            "oo" to flag(isLimitAdTrackingEnabled),
            "session" to sessionToken,
            "event" to event,
            "param" to param,
            "app_id" to (LorveraSDKApplication.deviceInfo?.appIdentifier ?: ""),
            "_" to timeStamp()))

    /**
     * Unlike the ad and data calls, the impression and video tracking calls send no app_id.
     */
    fun getServeImpressionRequestCaller(adCode: String, advertisingId: String, isLimitAdTrackingEnabled: Boolean): Request =
        HttpRequest().setService(SERVE_IMPRESSION_URL, client).setParams(mapOf(
            "adcode" to adCode,
            "s" to advertisingId,
            "oo" to flag(isLimitAdTrackingEnabled),
            "_" to timeStamp()))

    /**
     * creativeId goes out under the key "creative"; type and action are whatever strings the
     * caller passes.
     */
    fun getVideoTrackingCaller(adCode: String, type: String, action: String, advertisingId: String,
                               isLimitAdTrackingEnabled: Boolean, creativeId: String): Request =
        HttpRequest().setService(VIDEO_TRACKING_URL, client).setParams(mapOf(
            "adcode" to adCode,
            "type" to type,
            "action" to action,
            "s" to advertisingId,
            "oo" to flag(isLimitAdTrackingEnabled),
            "creative" to creativeId,
            "_" to timeStamp()))

    /**
     * No params are set, so the url goes out as given. Through the no-redirect client, a 3xx reply
     * comes back as the Response itself, with its Location header left for the caller.
     */
    fun getResolveUrlRequestCaller(url: String): Request =
        HttpRequest().setService(url, noRedirectClient)

    /**
     * A GET of a full url; exec's result is the retrofit Response (any status), or null when no
     * answer came. With parse, the result is instead the parsed body of a successful response, else
     * null.
     */
    private class HttpRequest(private val parse: ((ResponseBody) -> Any?)? = null) : Request {
        private var url = ""
        // Stays null until setService, which must run before exec because exec reads it with !!.
        private var client: OkHttpClient? = null
        private var params: Map<String, String> = emptyMap()

        override fun setService(url: String, client: OkHttpClient): Request {
            this.url = url
            this.client = client
            return this
        }

        override fun setParams(params: Map<String, String>): Request {
            this.params = params
            return this
        }

        override fun exec(callback: (result: Any?) -> Unit) {
            debugLog(this, "exec() with url: $url, params: $params", FunctionTag.NETWORK)
            // Each exec builds a new Retrofit instance. Its base is the url's scheme and host with
            // path "/", because Retrofit needs a base ending in "/", while @Url makes the full url
            // the one requested. A url HttpUrl can't parse throws here, before any callback runs.
            Retrofit.Builder()
                .baseUrl(HttpUrl.get(url).resolve("/")!!)
                .client(client!!)
                .build()
                .create(Service::class.java)
                .get(url, params)
                .enqueue(object : Callback<ResponseBody> {
                    // No answer (no connection, a timeout, a cancel) gives null. On Android,
                    // Retrofit delivers both callbacks on the main thread.
                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        errorLog(this@HttpRequest, "Failed with error", t, FunctionTag.NETWORK)
                        callback(null)
                    }

                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                        debugLog(this@HttpRequest, "Response ${response.code()} from $url", FunctionTag.NETWORK)
                        // Any status counts as a response. With parse null, a 404 still reaches
                        // the callback as a Response; with parse set, a non-2xx status or a
                        // missing body gives null.
                        callback(if (parse == null) response else response.body()?.takeIf { response.isSuccessful }?.let(parse))
                        // The body is closed as soon as the callback returns, so a callback given
                        // the raw Response must read the body before returning.
                        response.body()?.close()
                    }
                })
        }

        // @Url with a full url overrides the base url, and @QueryMap appends each pair, encoded,
        // to the query.
        interface Service {
            @GET
            fun get(@Url url: String, @QueryMap params: Map<String, String>): Call<ResponseBody>
        }
    }
}
