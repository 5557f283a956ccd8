/*
 * Gson fills this from the ad's "options" object. LandingButtonClickListener reads
 * landingButtonDisplayMode to decide whether a click also reschedules the overlay.
 */
package com.lorvera.sdk.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * How a video ad shows its buttons and texts and when it plays by itself.
 */
data class LorveraAdOptions(
    @SerializedName("audio_button") val audioButtonDisplayMode: ButtonDisplayMode,
    @SerializedName("landing_button") val landingButtonDisplayMode: ButtonDisplayMode,
    @SerializedName("landing_text") val landingButtonText: String,
    @SerializedName("center_landing_text") val centerLandingButtonText: String,
    @SerializedName("promotion_text") val promotionText: String,
    @SerializedName("autoplay") val autoPlayMode: AutoPlayMode
) : Serializable {
    /**
     * The wire values are hide, show and overlay. In the click handling shown, only
     * SHOW_WITH_OVERLAY touches the overlay.
     */
    enum class ButtonDisplayMode {
        @SerializedName("hide") HIDE,
        @SerializedName("show") SHOW,
        @SerializedName("overlay") SHOW_WITH_OVERLAY
    }

    /**
     * The wire values are disabled, wifi and enabled.
     */
    enum class AutoPlayMode {
        @SerializedName("disabled") DISABLED,
        @SerializedName("wifi") WIFI_ONLY,
        @SerializedName("enabled") ENABLED
    }
}
