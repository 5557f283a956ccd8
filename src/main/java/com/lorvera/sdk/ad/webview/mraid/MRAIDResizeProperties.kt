/*
 * Collects a setResizeProperties command's size, offsets, close position and offscreen flag. The
 * default and parseCommand use the same fallbacks.
 */
package com.lorvera.sdk.ad.webview.mraid

/**
 * Sizes and offsets in the page's units; -987 marks a value the page has not set.
 */
internal class MRAIDResizeProperties(val width: Int, val height: Int, val offsetX: Int, val offsetY: Int,
                                     val customClosePosition: String, val allowOffscreen: Boolean) {
    companion object {
        const val UNSET = -987

        val default get() = MRAIDResizeProperties(UNSET, UNSET, UNSET, UNSET, "top-right", true)

        /**
         * parse rejects the command when width, height, offsetX or offsetY is absent, so UNSET
         * here comes from a non-integer such as "12.5". allowOffscreen stays true unless the value
         * is exactly "false".
         */
        fun parseCommand(command: MRAIDCommand) = MRAIDResizeProperties(
            command.getParam("width").toIntOrNull() ?: UNSET,
            command.getParam("height").toIntOrNull() ?: UNSET,
            command.getParam("offsetX").toIntOrNull() ?: UNSET,
            command.getParam("offsetY").toIntOrNull() ?: UNSET,
            command.getParam("customClosePosition").ifBlank { "top-right" },
            command.getParam("allowOffscreen") != "false")
    }
}
