/*
 * Splits a command string at '?' into the command text and a map of parameters taken from
 * '&'-separated key=value pairs. parse always returns a UrlCommand; input with more than one '?'
 * is logged as an error and leaves the command empty.
 */
package com.lorvera.sdk.utils

/**
 * Command and parameters model of a url
 */
class UrlCommand {
    var command: String = ""
    var params: MutableMap<String, String> = mutableMapOf()

    companion object {
        fun parse(commandString: String): UrlCommand {
            val urlCommand = UrlCommand()
            val commandList = commandString.split("?")
            if (commandList.size == 2) {
                urlCommand.command = commandList[0]

                // Pairs without exactly one '=' are skipped, so "a=1&b&c=x=y" yields only a to 1;
                // a repeated key keeps its last value, and nothing is URL-decoded.
                val paramsList = commandList[1].split("&")
                for (param in paramsList) {
                    val paramKeyValue = param.split("=")
                    if (paramKeyValue.size == 2) {
                        urlCommand.params[paramKeyValue[0]] = paramKeyValue[1]
                    }
                }
            } else if (commandList.size == 1) {
                urlCommand.command = commandList[0]
            } else {

                errorLog(this, "Invalid url: $commandString")
            }

            return urlCommand
        }
    }
}
