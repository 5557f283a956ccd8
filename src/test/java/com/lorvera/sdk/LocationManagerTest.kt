/*
 * Robolectric tests of the location tracker singleton, each granting coarse location first. One
 * checks that it falls back to the platform's last known network fix; the other checks that
 * stopping while the Play services client is still connecting leaves that client neither
 * connecting nor connected.
 */
package com.lorvera.sdk

import android.Manifest
import android.content.Context
import android.location.Location
import com.google.android.gms.common.api.GoogleApiClient
import com.lorvera.sdk.module.location.LocationManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LocationManagerTest {

    @Test
    fun withoutPlayServicesFallsBackToPlatformLastKnownLocation() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        val platform = app.getSystemService(Context.LOCATION_SERVICE) as android.location.LocationManager
        // This shadow network fix is what the tracker must report; the latitude is polled, then
        // the longitude is checked exactly.
        shadowOf(platform).setLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER,
            Location(android.location.LocationManager.NETWORK_PROVIDER).apply { latitude = 22.28; longitude = 114.16 })
        val tracker = LocationManager.instance
        tracker.startLocationTracking(app, 60)
        try {
            waitFor("platform location") { tracker.getCurrentLocation().latitude == 22.28 }
            assertEquals(114.16, tracker.getCurrentLocation().longitude, 0.0)
        } finally {
            // Stopping in finally keeps the shared singleton from tracking on into later tests.
            tracker.stopLocationTracking()
        }
    }

    @Test
    fun stopWhileTheClientStillConnectsDisconnectsIt() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        val tracker = LocationManager.instance
        tracker.startLocationTracking(app, 60)
        // the main looper stands still, so the client is still connecting when tracking stops
        val end = System.currentTimeMillis() + 10000
        var client: GoogleApiClient? = null
        // Polls for up to ten seconds for a client in the connecting state; if none appears,
        // client stays null and the assertion below throws.
        while (client == null && System.currentTimeMillis() < end) client = GoogleApiClient.getAllClients().firstOrNull { it.isConnecting }
        tracker.stopLocationTracking()
        assertFalse(client!!.isConnecting || client.isConnected)
    }
}
