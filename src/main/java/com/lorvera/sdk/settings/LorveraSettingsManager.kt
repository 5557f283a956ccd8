/*
 * Keeps one process-wide settings object and exposes its values through the companion, with
 * defaults when nothing is loaded. refreshSettings first loads the last saved JSON from shared
 * preferences. It then asks the server for new settings using the advertising ID and, on success,
 * replaces the held settings and saves them, which can start location tracking. debug and locale
 * live on the same singleton but are only kept in memory.
 */
package com.lorvera.sdk.settings

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.lorvera.sdk.google.GoogleAdvertisingId
import com.lorvera.sdk.model.LorveraSettings
import com.lorvera.sdk.module.location.LocationManager
import com.lorvera.sdk.network.NetworkManager
import com.lorvera.sdk.utils.debugLog
import com.lorvera.sdk.utils.errorLog
import java.lang.ref.WeakReference

internal class LorveraSettingsManager private constructor() {

  enum class Locale {
    HK,
    JP
  }

  companion object {
    const val SETTINGS_PREF_KEY = "LORVERA_SETTINGS_PREF_KEY"
    const val SETTINGS_OBJECT_KEY = "LORVERA_SETTINGS_OBJECT_KEY"

    /**
     * Because this wrapper is lazy, the singleton is created the first time any companion member
     * is used.
     */
    private val instance = lazy { SingletonHolder.instance }

    @JvmStatic
    var debug: Boolean
      get() = instance.value.debug
      set(value) = instance.value.run { debug = value }

    @JvmStatic
    var locale: Locale
      get() = instance.value.locale
      set(value) = instance.value.run { locale = value }

    /**
     * These getters read the current settings, so they return 0 or false until settings have been
     * loaded or fetched.
     */
    internal val interPageFrequency: Int get() = instance.value.settings?.interPageFrequency ?: 0
    internal val locationEnabled: Boolean get() = instance.value.settings?.locationTrackingEnabled ?: false

    // Falls back to 600 when the server gives no positive timeout
    internal val locationInterval: Int
      get() =
        instance.value.settings?.geoTimeout?.let {
          if (it <= 0) 600 else it
        } ?: 600

    internal val remoteDebug: Boolean get() = instance.value.settings?.remoteDebug ?: false

    internal fun refreshSettings(context: Context) {
      instance.value.loadSettings(context)

      // Only a weak reference is kept for the save step. If the context is gone when the server
      // replies, saveSettings gets null and skips saving and tracking, while the new settings
      // still stay in memory.
      WeakReference(context).let { weakReference ->
        GoogleAdvertisingId.get(context) { advertisingId, advertisingIdStatus ->
          NetworkManager.getSettingsRequestCaller(advertisingId, advertisingIdStatus)
            .exec { result ->
              (result as? LorveraSettings)?.let {
                // The settings must be set before saving, because saveSettings serialises the held
                // settings and decides on location tracking from them.
                instance.value.settings = it
                instance.value.saveSettings(weakReference.get())
              } ?: errorLog(this, "Fail to get settings from server.")
            }
        }
      }
    }
  }

  private object SingletonHolder {
    val instance = LorveraSettingsManager()
  }

  private var debug = false
  private var locale: Locale = Locale.HK
  private var settings: LorveraSettings? = null

  private fun loadSettings(context: Context) {
    context.getSharedPreferences(SETTINGS_PREF_KEY, Context.MODE_PRIVATE)?.let { preferences ->
      try {
        settings =
          Gson().fromJson(preferences.getString(SETTINGS_OBJECT_KEY, ""), LorveraSettings::class.java)
      } catch (e: JsonSyntaxException) {
        errorLog(this, "readSettings ERROR", e)
        settings = null
      }
    } ?: debugLog(this, "SettingsPreferences == null")
  }

  internal fun saveSettings(context: Context?) {
    context ?: return
    val json = Gson().toJson(settings)
    debugLog(this, "update() $json")

    context.getSharedPreferences(SETTINGS_PREF_KEY, Context.MODE_PRIVATE)?.edit()?.let { editor ->
      editor.putString(SETTINGS_OBJECT_KEY, json)
      editor.apply()

      // locationEnabled and locationInterval read this same singleton's settings, so tracking
      // follows what was just saved. For example, a geoTimeout of 300 passes 300, while 0 or a
      // negative value passes 600.
      if (locationEnabled) {
        LocationManager
          .instance
          .startLocationTracking(context, locationInterval.toLong())
      }
    }
  }
}
