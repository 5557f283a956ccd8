/*
 * Fetches the settings from the server's "settings" endpoint with a Retrofit GET. setService must
 * build the service and setParams must store the query values before exec runs. exec sends those
 * values as a query map and hands its callback either the settings object from the parsed
 * SettingsResponse body or null. Retrofit sends the request through the given OkHttpClient and
 * uses Gson to turn the body into a SettingsResponse.
 */
package com.lorvera.sdk.network.request.settings

import com.lorvera.sdk.network.request.Request
import com.lorvera.sdk.network.response.SettingsResponse
import com.lorvera.sdk.utils.FunctionTag
import com.lorvera.sdk.utils.debugLog
import com.lorvera.sdk.utils.errorLog
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.QueryMap

internal class SettingsRequest : Request {

  private var baseUrl: String? = null
  private var service: Service? = null
  private var params: Map<String, String>? = null

  /**
   * Builds a Retrofit instance bound to this URL and client and returns this so the calls can be
   * chained. Retrofit's builder throws when the base URL does not end in "/".
   */
  override fun setService(url: String, client: OkHttpClient): SettingsRequest {
    this.baseUrl = url
    val retrofit = Retrofit.Builder()
      .baseUrl(url)
      .addConverterFactory(GsonConverterFactory.create())
      .client(client)
      .build()
    this.service = retrofit.create(Service::class.java)
    return this
  }

  override fun setParams(params: Map<String, String>): Request {
    this.params = params
    return this
  }

  override fun exec(callback: (result: Any?) -> Unit) {
    debugLog(this, "exec() with url: $baseUrl, params: $params", FunctionTag.NETWORK)
    // Copies the mutable fields into locals so the null check can smart-cast them and they cannot
    // change between the check and their use.
    val service = service
    val params = params
    // If either setup step was skipped, the call ends at once with null instead of throwing.
    if (service == null || params == null) {
      errorLog(this, "service or params is not set", FunctionTag.NETWORK)
      callback(null)
    } else {
      service.getSettings(params).enqueue(
        object : Callback<SettingsResponse> {
          override fun onFailure(
            call: Call<SettingsResponse>,
            t: Throwable
          ) {
            errorLog(this@SettingsRequest, "Failed with error", t, FunctionTag.NETWORK)
            callback(null)
          }

          override fun onResponse(
            call: Call<SettingsResponse>,
            response: Response<SettingsResponse>
          ) {
            // Retrofit gives a null body for a non-2xx status, so that case also ends with null,
            // the same as a body that has no settings.
            response.body()?.settings?.let {
              debugLog(this@SettingsRequest, "Success", FunctionTag.NETWORK)
              callback(it)
            } ?: run {
              errorLog(this@SettingsRequest, "Failed with no model", FunctionTag.NETWORK)
              callback(null)
            }
          }
        }
      )
    }
  }

  interface Service {
    @GET("settings")
    fun getSettings(@QueryMap params: Map<String, String>): Call<SettingsResponse>
  }
}
