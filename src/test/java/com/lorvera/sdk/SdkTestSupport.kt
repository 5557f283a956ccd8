/*
 * waitFor alternates 20 ms of fake main-looper time with 20 ms of real sleep, so work from other
 * threads can post before the condition is retried, and it fails the test after timeoutMs of
 * wall-clock time.
 */
package com.lorvera.sdk

import android.os.Looper
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/** Runs the main looper (network callbacks and delayed posts land there) until the condition holds. */
fun waitFor(what: String, timeoutMs: Long = 10000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
        if (condition()) return
        if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
        Thread.sleep(20)
    }
}
