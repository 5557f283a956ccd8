package com.lorvera.sdk.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * closeTimeout: seconds before an interstitial's close button works (0: at once).
 */
data class LorveraAdConfig(@SerializedName("close_timeout") val closeTimeout: Int) : Serializable
