/*
 * Checks how LorveraSDKApplication tracks whether any activity is in front and reports the
 * transitions to LorveraReloadManager listeners. With two activities started, stopping the first
 * keeps the app active and sends nothing. Stopping the second sends background, and starting it
 * again sends resume and replaces the data collection session token.
 */
package com.lorvera.sdk

import android.app.Activity
import com.lorvera.sdk.module.datacollection.LorveraDataCollection
import com.lorvera.sdk.module.reload.LorveraReloadManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LorveraSDKApplicationTest {

    @Test
    fun knowsWhenTheAppIsInFrontAndTellsTheReloadManager() {
        val told = mutableListOf<String>()
        // Records the callbacks in order, so the assertions check both how many arrived and in
        // what sequence.
        val listener = object : LorveraReloadManager.AppLifecycleListener {
            override fun onAppBackground() { told += "background" }
            override fun onAppResume() { told += "resume" }
        }
        LorveraReloadManager.instance.addAppLifecycleListener(listener)
        try {
            // No activity has started yet in this test, so the app counts as inactive.
            assertFalse(LorveraSDKApplication.isAppActive())
            val first = Robolectric.buildActivity(Activity::class.java).setup()
            assertTrue(LorveraSDKApplication.isAppActive())
            // a second screen on top: the app stays in front
            val second = Robolectric.buildActivity(Activity::class.java).setup()
            first.pause().stop()
            assertTrue(LorveraSDKApplication.isAppActive())
            // Only one resume despite two activity starts, because the second start happens while
            // the app is already active.
            assertEquals(listOf("resume"), told)
            // The token is read while the app is still in front, so it can be compared after the
            // return.
            val session = LorveraDataCollection.sessionToken
            second.pause().stop()
            assertFalse(LorveraSDKApplication.isAppActive())
            assertEquals(listOf("resume", "background"), told)
            // back in front: a new session
            second.start()
            assertEquals(listOf("resume", "background", "resume"), told)
            assertNotEquals(session, LorveraDataCollection.sessionToken)
        } finally {
            // The listener is removed even on failure, because the manager instance outlives this
            // test.
            LorveraReloadManager.instance.removeAppLifecycleListener(listener)
        }
    }
}
