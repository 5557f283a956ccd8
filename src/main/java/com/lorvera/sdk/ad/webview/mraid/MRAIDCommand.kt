/*
 * Turns an mraid url into one of these constants, checking that its required parameters are
 * present and keeping only the declared ones. parse writes the found values onto the shared
 * constant, so a caller reads them through getParam before the next parse of the same command. The
 * property classes build themselves from a parsed constant this way.
 */
package com.lorvera.sdk.ad.webview.mraid

import com.lorvera.sdk.utils.CommandParamDecoration
import com.lorvera.sdk.utils.UrlCommand

/**
 * The MRAID calls an ad page makes by loading "mraid://<command>?<params>". A command missing one of
 * its required parameters parses as UNIDENTIFIED. Like ClickAction, each constant keeps the
 * parameters of the url it last parsed.
 */
internal enum class MRAIDCommand(private val command: String, private vararg val decorations: CommandParamDecoration) {
    CLOSE("close"),
    OPEN("open", CommandParamDecoration("url", true)),
    EXPAND("expand", CommandParamDecoration("url")),
    RESIZE("resize"),
    SET_ORIENTATION("setOrientationProperties",
        CommandParamDecoration("allowOrientationChange"), CommandParamDecoration("forceOrientation")),
    SET_EXPAND("setExpandProperties", CommandParamDecoration("width"), CommandParamDecoration("height"),
        CommandParamDecoration("useCustomClose")),
    SET_RESIZE("setResizeProperties", CommandParamDecoration("width", true), CommandParamDecoration("height", true),
        CommandParamDecoration("offsetX", true), CommandParamDecoration("offsetY", true),
        CommandParamDecoration("customClosePosition"), CommandParamDecoration("allowOffscreen")),
    USE_CUSTOM_CLOSE("useCustomClose", CommandParamDecoration("useCustomClose", true)),
    UNIDENTIFIED("");

    private var params: Map<String, String> = emptyMap()

    /** "" when the url did not carry it. */
    fun getParam(name: String) = params[name] ?: ""

    companion object {
        fun parse(url: String): MRAIDCommand {
            val urlCommand = UrlCommand.parse(url.removePrefix("mraid://").removePrefix("mraid:"))
            // UNIDENTIFIED is skipped so that its empty command string can't match a url with no
            // command.
            val command = values().firstOrNull { it != UNIDENTIFIED && it.command == urlCommand.command }
                ?: return UNIDENTIFIED
            if (command.decorations.any { it.required && urlCommand.params[it.name].isNullOrEmpty() }) {
                return UNIDENTIFIED
            }
            // Parameters the command doesn't declare are dropped. An absent optional parameter is
            // left out of the map, so getParam returns "" for it.
            command.params = command.decorations.mapNotNull { d -> urlCommand.params[d.name]?.let { d.name to it } }.toMap()
            return command
        }
    }
}
