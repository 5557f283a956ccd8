/*
 * Holds the query values for a settings request under the server's short field names. build fills
 * them from the advertising ID, its status flag and the DeviceInfo, sets fixed values for the OS
 * and SDK type fields and stamps the current time.
 */
package com.lorvera.sdk.network.request.settings

import com.google.gson.annotations.SerializedName
import com.lorvera.sdk.model.DeviceInfo
import com.lorvera.sdk.network.request.RequestParams

internal data class SettingsRequestParams(
  @SerializedName("s")
  val advertisingId: String,
  @SerializedName("oo")
  val advertisingIdStatus: String,
  @SerializedName("app_id")
  val appIdentifier: String,
  @SerializedName("ostype")
  val osType: String,
  @SerializedName("sdk")
  val sdkType: String,
  @SerializedName("ver")
  val sdkVersion: String,
  @SerializedName("_")
  val timeStamp: String
) : RequestParams() {
  companion object {
    fun build(
      advertisingId: String,
      advertisingIdStatus: Boolean,
      deviceInfo: DeviceInfo
    ): SettingsRequestParams =
      SettingsRequestParams(
        advertisingId,
        if (advertisingIdStatus) "1" else "0",
        deviceInfo.appIdentifier,
        "2",
        "2",
        deviceInfo.sdkVersion,
        // Unix time in seconds
        (System.currentTimeMillis() / 1000).toString()
      )
  }
}
