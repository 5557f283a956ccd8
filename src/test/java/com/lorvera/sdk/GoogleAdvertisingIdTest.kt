/*
 * Robolectric test of the advertising id lookup without Play services: after the cached id is
 * cleared, the first lookup must give a u followed by 13 digits, and a second lookup with a null
 * context must return the same id.
 */
package com.lorvera.sdk

import com.lorvera.sdk.google.GoogleAdvertisingId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GoogleAdvertisingIdTest {

    @Test
    fun withoutPlayServicesGivesTheTimeBasedFallbackAndKeepsIt() {
        // Clearing the static cache keeps an id from an earlier test out of this one.
        GoogleAdvertisingId.advertisingId = null
        var first: String? = null
        GoogleAdvertisingId.get(RuntimeEnvironment.getApplication()) { id, _ -> first = id }
        waitFor("advertising id") { first != null }
        assertTrue(first!!, first!!.matches(Regex("u\\d{13}")))
        // cached: answered at once, with no context needed
        var second: String? = null
        GoogleAdvertisingId.get(null) { id, _ -> second = id }
        assertEquals(first, second)
    }
}
