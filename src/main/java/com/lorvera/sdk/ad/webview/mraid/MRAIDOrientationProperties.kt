/*
 * Holds the page's orientation settings, defaulting to free rotation with nothing forced.
 */
package com.lorvera.sdk.ad.webview.mraid

/**
 * forceOrientation: "portrait", "landscape" or "none".
 */
internal class MRAIDOrientationProperties(val allowOrientationChange: Boolean, val forceOrientation: String) {
    companion object {
        val default get() = MRAIDOrientationProperties(true, "none")

        /**
         * Any value but the exact text "false" allows change. A blank forceOrientation becomes
         * "none", and other texts pass through unchecked.
         */
        fun parseCommand(command: MRAIDCommand) = MRAIDOrientationProperties(
            command.getParam("allowOrientationChange") != "false",
            command.getParam("forceOrientation").ifBlank { "none" })
    }
}
