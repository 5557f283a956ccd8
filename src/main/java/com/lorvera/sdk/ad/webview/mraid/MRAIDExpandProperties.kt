/*
 * Holds a setExpandProperties command's width, height and close flag; the default fills the parent
 * with no custom close.
 */
package com.lorvera.sdk.ad.webview.mraid

import android.view.ViewGroup

/**
 * Width and height in dips; MATCH_PARENT when the page gives none.
 */
internal class MRAIDExpandProperties(val width: Int, val height: Int, val useCustomClose: Boolean) {
    companion object {
        val default get() = MRAIDExpandProperties(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false)

        /**
         * A non-integer such as "50%" falls back to MATCH_PARENT, and useCustomClose is on only
         * for the exact text "true".
         */
        fun parseCommand(command: MRAIDCommand) = MRAIDExpandProperties(
            command.getParam("width").toIntOrNull() ?: ViewGroup.LayoutParams.MATCH_PARENT,
            command.getParam("height").toIntOrNull() ?: ViewGroup.LayoutParams.MATCH_PARENT,
            command.getParam("useCustomClose") == "true")
    }
}
