/*
 * Checks the settings fetch that the application makes at start against the ContentServer. The
 * request must carry the expected query fields, the answer must be saved in shared preferences
 * under SETTINGS_OBJECT_KEY, and values such as interPageFrequency and locationEnabled must be
 * read from it. The second test overwrites the cached JSON and makes the settings endpoint fail,
 * then checks that the values come from the cache. Both tests stop the location tracking that the
 * settings start.
 */
package com.lorvera.sdk

import android.content.Context
import com.lorvera.sdk.module.location.LocationManager
import com.lorvera.sdk.settings.LorveraSettingsManager
import com.soldezo.stubserver.ContentServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class LorveraSettingsTest {
    companion object {
        @BeforeClass @JvmStatic fun server() = ContentServer.start()
    }

    private val app = RuntimeEnvironment.getApplication()
    /**
     * This is the preferences file LorveraSettingsManager writes. It is read directly to see when
     * saved settings appear and to seed the cache.
     */
    private val prefs = app.getSharedPreferences(LorveraSettingsManager.SETTINGS_PREF_KEY, Context.MODE_PRIVATE)

    @Test
    fun appStartFetchesCachesSettingsAndStartsLocationTracking() {
        // the application's onCreate asked for the settings
        waitFor("settings saved") { prefs.getString(LorveraSettingsManager.SETTINGS_OBJECT_KEY, null) != null }
        // The newest settings request is taken, because the server's query list persists across
        // tests in the run.
        val query = synchronized(ContentServer.requests) { ContentServer.queries.last { it.startsWith("sdk.adserver.example/settings?") } }
        // For "s=", "oo=" and "_=" only the field's presence is checked; the other entries include
        // their value.
        for (key in listOf("s=", "oo=", "app_id=com.soldezo", "ostype=2", "sdk=2", "ver=5.3.2", "_=")) {
            assertTrue(query, query.contains(key))
        }
        assertEquals(2, LorveraSettingsManager.interPageFrequency)
        assertTrue(LorveraSettingsManager.locationEnabled)
        // EnableLocation=1: tracking runs every geoTimeout (300) seconds
        val tracker = LocationManager.instance
        // intervalMillis is private, so it is read by reflection.
        val interval = LocationManager::class.java.getDeclaredField("intervalMillis").apply { isAccessible = true }
        // 300 seconds is 300000 milliseconds, compared as a Long because the reflected value is
        // boxed.
        waitFor("tracking every 300 s") { interval.get(tracker) == 300000L }
        tracker.stopLocationTracking()
    }

    @Test
    fun serverFailureKeepsCachedSettings() {
        waitFor("settings saved") { prefs.getString(LorveraSettingsManager.SETTINGS_OBJECT_KEY, null) != null }
        LocationManager.instance.stopLocationTracking()
        // The cached JSON differs from the server's answer (InterPageFrequency 5, EnableLocation
        // 0), so the checks show which source was used.
        prefs.edit().putString(LorveraSettingsManager.SETTINGS_OBJECT_KEY,
            "{\"DebugMode\":0,\"EnableLocation\":0,\"geoTimeout\":0,\"InterPageFrequency\":5}").commit()
        ContentServer.failing.add("sdk.adserver.example/settings")
        try {
            LorveraSettingsManager.refreshSettings(app)
            // The log line marks that the failed request has been handled, after which the cached
            // values must be in place.
            waitFor("the failed answer") { ShadowLog.getLogs().any { it.msg.contains("Fail to get settings from server") } }
            assertEquals(5, LorveraSettingsManager.interPageFrequency)
            // geoTimeout is 0 in the cache, yet locationInterval reads 600.
            assertEquals(600, LorveraSettingsManager.locationInterval)
            assertEquals(false, LorveraSettingsManager.locationEnabled)
        } finally {
            // Cleared so later tests reach the settings endpoint again.
            ContentServer.failing.clear()
        }
    }
}
