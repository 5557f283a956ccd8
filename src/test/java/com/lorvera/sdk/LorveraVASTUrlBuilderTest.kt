/*
 * Checks the VAST playlist URL that LorveraVASTUrlBuilder hands to its callback. It runs once with
 * an ad profile, a duration and a key-value map, and once with the defaults. The build is
 * asynchronous, so each run waits on the main looper for the callback.
 */
package com.lorvera.sdk

import com.lorvera.sdk.module.location.LocationManager
import com.lorvera.sdk.module.vast.LorveraVASTUrlBuilder
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LorveraVASTUrlBuilderTest {

    @Test
    fun playlistUrlHoldsDeviceAppLocationAndKeyValues() {
        var url: String? = null
        LorveraVASTUrlBuilder(RuntimeEnvironment.getApplication(), "preroll", 90, mutableMapOf("cat" to "news"))
            .build { url = it }
        waitFor("url") { url != null }
        val u = url!!
        // The latitude and longitude in the URL must match LocationManager's current location
        // exactly as printed.
        val loc = LocationManager.instance.getCurrentLocation()
        assertTrue(u, u.startsWith("https://ad.vastserver.example/vast/v1/playlist?s="))
        for (part in listOf("&oo=", "&token=", "&lat=${loc.latitude}&lon=${loc.longitude}", "&app_ver=1.0.0&app_id=com.soldezo", "&make=",
                "&model=", "&os=Android&osv=", "&sdk=2&ver=5.3.2&ss=13", "&ap=preroll", "&duration=90",
                "&kv=%7B%22cat%22%3A%22news%22%7D")) {
            assertTrue("$part in $u", u.contains(part))
        }
        // a blank profile and no duration are left out
        url = null
        LorveraVASTUrlBuilder(RuntimeEnvironment.getApplication()).build { url = it }
        waitFor("url") { url != null }
        assertTrue(url!!, !url!!.contains("&ap=") && !url!!.contains("&duration=") && !url!!.contains("&kv="))
    }
}
