/*
 * Checks that events given to LorveraDataCollection.captureEvent reach the ContentServer as
 * collect requests carrying the event name, its parameter and the current session token. The test
 * starts an activity first so that a session exists. It then captures one event with a plain
 * string parameter and one with a map, and reads each request back through the sent helper, which
 * polls the server's recorded queries with waitFor.
 */
package com.lorvera.sdk

import com.lorvera.sdk.module.datacollection.LorveraDataCollection
import com.soldezo.stubserver.ContentServer
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.URLDecoder

@RunWith(RobolectricTestRunner::class)
class LorveraDataCollectionTest {
    companion object {
        @BeforeClass @JvmStatic fun server() = ContentServer.start()
    }

    /**
     * Takes the newest recorded collect query whose event field matches, so earlier captures of
     * other events are ignored. The trailing ampersand keeps "share" from matching a longer name
     * such as "shared". The query is decoded so the assertions can compare JSON text literally.
     */
    private fun sent(event: String): String {
        var query: String? = null
        waitFor("event $event") {
            query = synchronized(ContentServer.requests) { ContentServer.queries.lastOrNull { it.startsWith("sdk.adserver.example/collect?") && it.contains("event=$event&") } }
            query != null
        }
        return URLDecoder.decode(query, "UTF-8")
    }

    @Test
    fun capturedEventsCarryTheirParameterAndTheSessionToken() {
        // the app in front starts a session
        Robolectric.buildActivity(android.app.Activity::class.java).setup()
        val session = LorveraDataCollection.sessionToken
        val app = RuntimeEnvironment.getApplication()

        LorveraDataCollection.captureEvent(app, "share", "article-7")
        val plain = sent("share")
        // The parameter may be the last field or be followed by another, so both endings are
        // accepted.
        assertTrue(plain, plain.contains("param=article-7&") || plain.endsWith("param=article-7"))
        assertTrue(plain, plain.contains("session=$session"))

        LorveraDataCollection.captureEvent(app, "page", mapOf("section" to "finance", "n" to 3))
        val map = sent("page")
        // A map parameter arrives as a JSON object with its keys in insertion order and the number
        // unquoted.
        assertTrue(map, map.contains("param={\"section\":\"finance\",\"n\":3}"))
        assertTrue(map, map.contains("session=$session"))
    }
}
