/*
 * Tests UrlResolver against redirect chains served by the ContentServer: an absolute Location
 * header, a relative one, a redirect to a market link that is returned without being fetched, and
 * a loop. The resolve helper wraps the callback API in waitFor.
 */
package com.lorvera.sdk

import com.lorvera.sdk.utils.UrlResolver
import com.soldezo.stubserver.ContentServer
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UrlResolverTest {
    companion object {
        @BeforeClass @JvmStatic fun server() = ContentServer.start()
    }

    private fun resolve(url: String): String {
        var result: String? = null
        UrlResolver.resolve(url) { result = it }
        waitFor("resolved $url") { result != null }
        return result!!
    }

    @Test
    fun followsRedirectsToTheFinalUrl() {
        assertEquals("http://click.adserver.example/landing.html", resolve("http://click.adserver.example/c/1"))
        // a relative location resolves against the url that answered
        assertEquals("http://click.adserver.example/landing.html", resolve("http://click.adserver.example/c/rel"))
        // a redirect to a store link ends there without a request
        assertEquals("market://details?id=com.example.app", resolve("http://click.adserver.example/c/app"))
    }

    @Test
    fun givesUpAfterTenRedirects() {
        // Only queries recorded after this point are counted, which keeps this call apart from
        // earlier requests.
        val before = ContentServer.queries.size
        // The loop never ends on its own. The resolver gives up with an empty result after exactly
        // ten requests to the loop address.
        assertEquals("", resolve("http://click.adserver.example/c/loop"))
        assertEquals(10, ContentServer.queries.drop(before).count { it.startsWith("click.adserver.example/c/loop") })
    }
}
