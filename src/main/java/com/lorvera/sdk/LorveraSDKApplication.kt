/*
 * Registers itself for activity lifecycle callbacks in onCreate and counts started activities. The
 * first start opens a new data collection session and tells the reload manager the app resumed,
 * passing that activity. The last stop reports the app went to the background. The companion keeps
 * the application instance so isAppActive can read the count from anywhere.
 */
package com.lorvera.sdk

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.lorvera.sdk.model.DeviceInfo
import com.lorvera.sdk.module.datacollection.LorveraDataCollection
import com.lorvera.sdk.module.reload.LorveraReloadManager
import com.lorvera.sdk.settings.LorveraSettingsManager

/**
 * The host app's Application extends this. At start it reads the device info and refreshes the
 * settings; it counts the started activities, so it knows whether the app is in front, and tells
 * LorveraReloadManager (and a new data collection session) when the app comes to the front or goes
 * to the background.
 */
open class LorveraSDKApplication : Application(), Application.ActivityLifecycleCallbacks {

    companion object {
        var deviceInfo: DeviceInfo? = null
            private set

        private var application: LorveraSDKApplication? = null

        /**
         * Before onCreate sets application, the count reads as 0, so this answers false.
         */
        fun isAppActive() = (application?.startedActivities ?: 0) > 0
    }

    private var startedActivities = 0

    override fun onCreate() {
        super.onCreate()
        // Set before callbacks are registered, so isAppActive reads this instance's count from the
        // first start on.
        application = this
        deviceInfo = DeviceInfo.initialize(this)
        registerActivityLifecycleCallbacks(this)
        LorveraSettingsManager.refreshSettings(this)
    }

    override fun onActivityStarted(activity: Activity) {
        // Post-increment compares the old count, so only 0 to 1 counts as coming to the front.
        // Moving from screen A to B starts B (count 2) before A stops (count 1), so no resume or
        // background fires.
        if (startedActivities++ == 0) {
            LorveraDataCollection.startNewSession()
            LorveraReloadManager.instance.appResume(activity)
        }
    }

    override fun onActivityStopped(activity: Activity) {
        // Pre-decrement compares the new count, so only the last stop, 1 to 0, reports the
        // background.
        if (--startedActivities == 0) {
            LorveraReloadManager.instance.appBackground()
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
