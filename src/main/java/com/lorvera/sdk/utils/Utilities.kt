/*
 * Small helpers for screen measurement, dip and pixel conversion, dates kept in the default shared
 * preferences, and readable names for objects and view visibility. The screen helpers build on
 * each other. getScreenSize combines the orientation-aware width and height and subtracts the
 * status bar height. The absolute variants then pick the shorter or the longer side of that size.
 */
package com.lorvera.sdk.utils

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import java.util.Date

/**
 * The result looks like ClassName@12345, using the decimal hash code rather than the hex form that
 * Object.toString uses.
 */
internal fun Any.getObjectId(): String {
    return "${this.javaClass.simpleName}@${this.hashCode()}"
}

internal fun Context.getScreenAbsoluteWidth(): Int {
    val screenSize = getScreenSize()
    return if (screenSize.width > screenSize.height) screenSize.height else screenSize.width
}

internal fun Context.getScreenAbsoluteHeight(): Int {
    val screenSize = getScreenSize()
    return if (screenSize.width > screenSize.height) screenSize.width else screenSize.height
}

/**
 * In landscape this reads widthPixels, and otherwise heightPixels. A passed newConfig decides the
 * orientation in place of the current configuration.
 */
internal fun Context.getScreenHeight(newConfig: Configuration? = null): Int =
        (if ((newConfig ?: resources.configuration).orientation == Configuration.ORIENTATION_LANDSCAPE)
            resources.displayMetrics.widthPixels
        else
            resources.displayMetrics.heightPixels)

internal fun Context.getScreenSize(newConfig: Configuration? = null): Size =
        Size(getScreenWidth(newConfig), getScreenHeight(newConfig) - getStatusBarHeight())

internal fun Context.getScreenWidth(newConfig: Configuration? = null): Int =
        (if ((newConfig ?: resources.configuration).orientation == Configuration.ORIENTATION_LANDSCAPE)
            resources.displayMetrics.heightPixels
        else
            resources.displayMetrics.widthPixels)

internal fun Activity.getContentView() = findViewById<ViewGroup>(android.R.id.content)!!


/**
 * For an Activity this is the top of the window's visible display frame. Any other Context yields
 * 0, so getScreenSize then subtracts nothing.
 */
internal fun Context.getStatusBarHeight(): Int {
    return when (this) {
        is Activity -> {
            val frame = Rect()
            window.decorView.getWindowVisibleDisplayFrame(frame)
            return frame.top
        }
        else -> 0
    }
}

/**
 * Both conversions truncate toward zero: 75 pixels at density 2.0 gives 37 dip, and 10 dip at
 * density 1.5 gives 15 pixels.
 */
internal fun getDipByPixel(context: Context, pixels: Int): Int  =
        (pixels * (1 / context.resources.displayMetrics.density)).toInt()
internal fun getPixelByDip(context: Context, dip: Int): Int =
        (dip * context.resources.displayMetrics.density).toInt()


/**
 * A stored 0 and a missing key both read as null, so a date at the epoch cannot be told apart from
 * no date.
 */
internal fun Context.getDateFromSharedPreference(key: String): Date? {
    val ms = PreferenceManager.getDefaultSharedPreferences(this).getLong(key, 0L)
    return if (ms == 0L) null else Date(ms)
}

internal fun Context.saveDateToSharedPreference(key: String, date: Date) {
    PreferenceManager.getDefaultSharedPreferences(this)
            .edit().putLong(key, date.time).apply()
}


internal fun getVisibilityName(visibility: Int): String {
    return when (visibility) {
        View.VISIBLE -> "VISIBLE"
        View.INVISIBLE -> "INVISIBLE"
        View.GONE -> "GONE"
        else -> "UNKNOWN"
    }
}
