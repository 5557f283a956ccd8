/*
 * Gson reads the ad server's JSON into this class, using the serialized names as keys. Because it
 * is Serializable, an ad can travel in an Intent or a Bundle. NetworkManager's ad request builds
 * it from a successful response body.
 */
package com.lorvera.sdk.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One ad as the ad server sends it: an HTML creative (html) or a video (videoUrl, with html for the
 * page beside it, clickUrl for its landing button), its size and size mode (sc, see
 * AdSizeHelper), and how long it may wait unshown.
 */
data class LorveraAd(
    @SerializedName("type") val adType: Type,
    @SerializedName("width") val width: Int,
    @SerializedName("height") val height: Int,
    @SerializedName("sc") val sizeMode: Int,
    @SerializedName("token") val token: String,
    @SerializedName("creative_id") val creativeId: String,
    @SerializedName("html") val html: String?,
    @SerializedName("video_url") val videoUrl: String?,
    @SerializedName("click_url") val clickUrl: String?,
    @SerializedName("config") val config: LorveraAdConfig?,
    @SerializedName("options") val options: LorveraAdOptions?,
    @SerializedName("message") val message: LorveraAdMessage?,
    @SerializedName("expire") val expireSeconds: Int
) : Serializable {
    /**
     * The JSON values "html" and "video" select the constant.
     */
    enum class Type {
        @SerializedName("html") HTML,
        @SerializedName("video") VIDEO
    }
}
