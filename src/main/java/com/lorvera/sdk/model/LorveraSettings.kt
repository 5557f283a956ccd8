/*
 * Holds SDK settings parsed by Gson, exposing the integer debug and location fields only as
 * booleans, where exactly 1 means enabled and any other value means disabled.
 */
package com.lorvera.sdk.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

internal data class LorveraSettings(

    @SerializedName("DebugMode") private val debugMode: Int,
    @SerializedName("EnableLocation") private val enableLocation: Int,
    @SerializedName("geoTimeout") val geoTimeout: Int,
    @SerializedName("InterPageFrequency") val interPageFrequency: Int

) : Serializable {

    val locationTrackingEnabled: Boolean
        get() = enableLocation == 1

    val remoteDebug: Boolean
        get() = debugMode == 1

}
