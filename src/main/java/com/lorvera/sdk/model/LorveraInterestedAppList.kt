/*
 * Gson-mapped, Serializable holder for a JSON app_id_list of app id strings.
 */
package com.lorvera.sdk.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

internal data class LorveraInterestedAppList(
    @SerializedName("app_id_list") val appIdList: List<String>
) : Serializable
