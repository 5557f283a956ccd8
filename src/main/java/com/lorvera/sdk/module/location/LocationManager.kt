/*
 * Tracks the device location in a shared singleton so other code can read the latest fix at any
 * time. startLocationTracking starts a timer that polls for coarse or fine permission. On a grant
 * it connects a GoogleApiClientManager. onConnected then starts fused updates, and onFailed starts
 * a second timer that reads the platform's cached fixes instead. Both paths write lastLocation,
 * which getCurrentLocation returns. stopLocationTracking tears down both timers, the fused request
 * and the client.
 */
package com.lorvera.sdk.module.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.os.Looper
import android.support.v4.content.ContextCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.lorvera.sdk.google.GoogleApiClientManager
import com.lorvera.sdk.utils.debugLog
import com.lorvera.sdk.utils.errorLog
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask

class LocationManager private constructor() : GoogleApiClientManager.Listener {
    companion object {

        /**
         * The lazy delegate and the holder object both delay construction until first access, and
         * every caller shares this one manager and its state.
         */
        @JvmStatic
        val instance by lazy { InstanceHolder.instance }


    }

    private object InstanceHolder {

        val instance = LocationManager()

    }

    /**
     * Period in milliseconds for both timers and for the fused request interval, derived from the
     * seconds argument of startLocationTracking.
     */
    private var intervalMillis = 0L
    /**
     * Written by the fused callback on the main thread or by the legacy timer thread, and read by
     * getCurrentLocation without locking.
     */
    private var lastLocation: Location? = null
    /**
     * Held weakly so the manager does not keep the caller's context alive; once that context is
     * collected, the tasks log and, for permission polling, stop.
     */
    private var contextRef: WeakReference<Context>? = null
    private var fusedClient: FusedLocationProviderClient? = null
    private var locationCallback: LocationCallback? = null
    private var tracking = false

    private var apiClientManager: GoogleApiClientManager? = null

    private var legacyTask: TimerTask? = null
    private var legacyTimer: Timer? = null

    private var permissionTask: TimerTask? = null
    private var permissionTimer: Timer? = null

    private fun stopLegacyLocationUpdate() {
        legacyTask?.cancel()
        legacyTask = null

        // A cancelled Timer cannot be reused, which is why both start methods always create a new
        // one.
        legacyTimer?.purge()
        legacyTimer?.cancel()
        legacyTimer = null
    }

    private fun stopPermissionChecking() {
        permissionTask?.cancel()
        permissionTask = null

        permissionTimer?.purge()
        permissionTimer?.cancel()
        permissionTimer = null
    }

    /**
     * Runs on the permission timer's thread and repeats until coarse or fine permission is
     * granted. A grant stops the polling, so the client connects once per start. Synchronized with
     * stopLocationTracking, so no client connects after a stop.
     */
    @Synchronized
    private fun checkLocationPermission() {
        // With no context there is nothing to check against, so polling ends instead of repeating.
        contextRef?.get()?.apply {
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                debugLog(this@LocationManager, "checkLocationPermission() permission granted")
                stopPermissionChecking()
                // An existing manager is kept, so the listener is registered only once per
                // tracking session.
                if (apiClientManager == null) {
                    apiClientManager = GoogleApiClientManager().apply {
                        listener = this@LocationManager
                    }
                }
                apiClientManager?.connect(this, LocationServices.API)
            } else {
                debugLog(this@LocationManager, "checkLocationPermission() no permission")
            }
        } ?: run {
            debugLog(
                this@LocationManager,
                "checkLocationPermission() context = null, stop refresh location schedule"
            )
            stopPermissionChecking()
        }
    }

    // Fallback: reads the platform's last known location, GPS first, then network
    private fun legacyLocationUpdate() {
        // lastLocation changes only when a provider returns a cached fix, and otherwise keeps its
        // previous value. An exception thrown from a TimerTask would end the timer thread, so the
        // NullPointerException is logged instead.
        try {
            contextRef?.get()?.apply {
                val locationManager = (getSystemService(Context.LOCATION_SERVICE) as android.location.LocationManager)
                locationManager.getLastKnownLocation(android.location.LocationManager.GPS_PROVIDER)?.apply {
                    debugLog(this@LocationManager, "legacyLocationUpdate() GPS")
                    lastLocation = this

                } ?: run {
                    locationManager.getLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER)?.apply {
                        debugLog(this@LocationManager, "legacyLocationUpdate() Network")
                        lastLocation = this
                    } ?: run {
                        debugLog(this@LocationManager, "legacyLocationUpdate() no provider")
                    }
                }
            } ?: run { errorLog(this@LocationManager, "legacyLocationUpdate() context == null") }
        } catch (npe: NullPointerException) {
            errorLog(this@LocationManager, "legacyLocationUpdate()", npe)
        }
    }

    private fun startLegacyLocationUpdate() {
        // Cancelling first means repeated onFailed calls leave exactly one polling task.
        stopLegacyLocationUpdate()
        legacyTimer = Timer()
        legacyTask = object : TimerTask() {
            override fun run() {
                legacyLocationUpdate()
            }

        }.apply {
            // A delay of 0 runs the first read at once. Timer.schedule throws for a period of zero
            // or less, so intervalMillis must be positive.
            legacyTimer?.schedule(this, 0, intervalMillis)
        }
    }

    private fun startLocationPermissionChecking() {
        // Uses the same restart pattern, so calling startLocationTracking twice keeps a single
        // permission poller.
        stopPermissionChecking()
        permissionTimer = Timer()
        permissionTask = object : TimerTask() {
            override fun run() {
                checkLocationPermission()
            }

        }.apply {
            permissionTimer?.schedule(this, 0, intervalMillis)
        }
    }

    private fun startUpdateLocation() {
        contextRef?.get()?.apply {
            // The client and callback are created once and kept until stopLocationTracking clears
            // them, so removeLocationUpdates receives the same callback instance that was
            // registered.
            if (fusedClient == null) {
                fusedClient = LocationServices.getFusedLocationProviderClient(this)
            }

            val locationRequest = LocationRequest.create().apply {
                priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
                interval = intervalMillis
            }

            if (locationCallback == null) {
                locationCallback = object : LocationCallback() {
                    override fun onLocationResult(locationResult: LocationResult) {
                        // Only a non-null fix replaces the stored location.
                        locationResult?.lastLocation?.apply {
                            lastLocation = locationResult.lastLocation
                            debugLog(
                                this@LocationManager,
                                "onLocationResult() ${lastLocation?.latitude},${lastLocation?.longitude}"
                            )
                        }
                    }
                }
            }

            // Results arrive on the main looper, not on the permission timer thread that led to
            // the connect.
            fusedClient?.requestLocationUpdates(locationRequest, locationCallback!!, Looper.getMainLooper())
        } ?: run { debugLog(this@LocationManager, "startUpdateLocation() context = null") }
    }

    /**
     * Before any fix, callers get a fresh Location with default zero coordinates, never null.
     */
    fun getCurrentLocation() = lastLocation ?: Location("")

    override fun onConnected() {
        debugLog(this@LocationManager, "GoogleApiClientManager connected")
        startUpdateLocation()
    }

    override fun onFailed() {
        debugLog(this@LocationManager, "GoogleApiClientManager failed, use old way to get location passively")
        // Falls back to polling the platform's cached fixes at the same interval as the fused
        // request.
        startLegacyLocationUpdate()
    }

    fun startLocationTracking(context: Context, timeout: Long) {
        debugLog(this@LocationManager, "start tracking location.")
        tracking = true
        // Example: a timeout of 30 gives 30000 ms for both polling and updates.
        intervalMillis = timeout * 1000
        contextRef = WeakReference(context)
        startLocationPermissionChecking()
    }

    @Synchronized
    fun stopLocationTracking() {
        // The guard makes repeated stops harmless. lastLocation is not cleared, so
        // getCurrentLocation still returns the last fix after a stop.
        if (tracking) {
            debugLog(this@LocationManager, "stop tracking location.")
            tracking = false
            stopPermissionChecking()
            stopLegacyLocationUpdate()
            fusedClient?.removeLocationUpdates(locationCallback!!)
            fusedClient = null
            locationCallback = null
            apiClientManager?.disconnect()
            apiClientManager = null
            contextRef = null
        }
    }
}
