/*
 * Gathers a Serializable snapshot of app and device details, which initialize reads from the
 * Context, the package manager, Build constants and the default display. The text fields are
 * URL-encoded so they can be placed straight into query strings, and read failures are logged and
 * replaced with fallback text rather than thrown.
 */
package com.lorvera.sdk.model

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Point
import android.os.Build
import android.view.WindowManager
import com.lorvera.sdk.utils.errorLog
import java.io.Serializable
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

data class DeviceInfo(
        val appVersion: String,
        val appIdentifier: String,
        val deviceManufacturer: String,
        val deviceModel: String,
        val osVersion: String,
        val sdkVersion: String,
        val sdkBuildVersion: String,
        val screenWidth: Int,
        val screenHeight: Int) : Serializable {

    companion object {
        fun initialize(context: Context): DeviceInfo {
            val appVersion: String = try {
                // A null versionName is turned into an exception so the catch below can store the
                // literal text "null".
                context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: throw IllegalStateException()
            } catch (e: PackageManager.NameNotFoundException) {
                // Package not found gives an empty version.
                errorLog(this, "versionName", e)
                ""
            } catch (e: IllegalStateException) {
                errorLog(this, "versionName is null", e)
                "null"
            }
            val packageName = context.packageName
            var deviceModel = ""
            var deviceManufacturer = ""
            var osVersion = ""
            var sdkVersion = ""
            var sdkBuildVersion: String = ""

            // If encoding throws, fields assigned before it keep their values and the rest stay
            // empty.
            try {
                sdkVersion = URLEncoder.encode("5.3.2", "utf-8")
                // URLEncoder turns spaces into "+", so a model "Pixel 4" becomes "Pixel+4".
                deviceModel = URLEncoder.encode(Build.MODEL, "utf-8")
                deviceManufacturer = URLEncoder.encode(Build.BRAND, "utf-8")
                osVersion = URLEncoder.encode(Build.VERSION.RELEASE, "utf-8")
                sdkBuildVersion = URLEncoder.encode(13.toString(), "utf-8")
            } catch (e: UnsupportedEncodingException) {
                errorLog(this, "setDeviceInfo", e)
            }

            val size = Point()
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            // Width and height are the default display's size in pixels, as getSize reports it.
            wm.defaultDisplay.getSize(size)

            return DeviceInfo(appVersion, packageName, deviceManufacturer, deviceModel,
                    osVersion, sdkVersion, sdkBuildVersion, size.x, size.y)
        }
    }
}
