/*
 * Routes SDK log messages to Android's Log at debug, error, info and warning levels under one
 * shared tag, choosing the format from LorveraSettingsManager flags. When remoteDebug is on, every
 * message is prefixed with the caller's simple class name in brackets; otherwise only the message
 * is written. Overloads add an optional FunctionTag, written as its name in angle brackets, and an
 * optional exception handed to Log so its stack trace is printed. Debug output alone is dropped
 * unless remoteDebug or debug is set; the other levels always log.
 */
package com.lorvera.sdk.utils

import android.util.Log
import com.lorvera.sdk.settings.LorveraSettingsManager

/**
 * Tag given to every Log call in this file, so all SDK output can be filtered under one tag.
 */
internal const val bundleIdentifier = "Lorvera-5.3.2-13"

/**
 * With neither flag set nothing is written; remoteDebug is checked first, so with both flags on
 * the caller-name prefix is used.
 */
internal fun debugLog(caller: Any, message: String) {
    if (LorveraSettingsManager.remoteDebug) {
        Log.d(bundleIdentifier, "[${caller::class.java.simpleName}] $message")
    } else if (LorveraSettingsManager.debug) {
        Log.d(bundleIdentifier, "$message")
    }
}

/**
 * Logs whatever the flags are. The prefix comes from the runtime class, so a call made from a
 * companion object, as UrlCommand.parse does, reads [Companion].
 */
internal fun errorLog(caller: Any, message: String) {
    if (LorveraSettingsManager.remoteDebug) {
        Log.e(bundleIdentifier, "[${caller::class.java.simpleName}] $message")
    } else {
        Log.e(bundleIdentifier, "$message")
    }
}

internal fun infoLog(caller: Any, message: String) {
    if (LorveraSettingsManager.remoteDebug) {
        Log.i(bundleIdentifier, "[${caller::class.java.simpleName}] $message")
    } else {
        Log.i(bundleIdentifier, "$message")
    }
}

internal fun warningLog(caller: Any, message: String) {
    if (LorveraSettingsManager.remoteDebug) {
        Log.w(bundleIdentifier, "[${caller::class.java.simpleName}] $message")
    } else {
        Log.w(bundleIdentifier, "$message")
    }
}

/**
 * Example: a call from a UrlResolver with FunctionTag.NETWORK and message "x" prints
 * "[UrlResolver] <NETWORK> x" under remoteDebug and "<NETWORK> x" under debug.
 */
internal fun debugLog(caller: Any, message: String, tag: FunctionTag) {
    if (LorveraSettingsManager.remoteDebug) {
        Log.d(bundleIdentifier, "[${caller::class.java.simpleName}] <${tag.name}> $message")
    } else if (LorveraSettingsManager.debug) {
        Log.d(bundleIdentifier, "<${tag.name}> $message")
    }
}

internal fun errorLog(caller: Any, message: String, tag: FunctionTag) {
    if (LorveraSettingsManager.remoteDebug) {
        Log.e(bundleIdentifier, "[${caller::class.java.simpleName}] <${tag.name}> $message")
    } else {
        Log.e(bundleIdentifier, "<${tag.name}> $message")
    }
}

internal fun infoLog(caller: Any, message: String, tag: FunctionTag) {
    if (LorveraSettingsManager.remoteDebug) {
        Log.i(bundleIdentifier, "[${caller::class.java.simpleName}] <${tag.name}> $message")
    } else {
        Log.i(bundleIdentifier, "<${tag.name}> $message")
    }
}

internal fun warningLog(caller: Any, message: String, tag: FunctionTag) {
    if (LorveraSettingsManager.remoteDebug) {
        Log.w(bundleIdentifier, "[${caller::class.java.simpleName}] <${tag.name}> $message")
    } else {
        Log.w(bundleIdentifier, "<${tag.name}> $message")
    }
}

/**
 * Accepts any Throwable, while the info and warning exception overloads accept only Exception.
 */
internal fun errorLog(caller: Any, message: String, exception: Throwable) {
    if (LorveraSettingsManager.remoteDebug) {
        Log.e(bundleIdentifier, "[${caller::class.java.simpleName}] $message", exception)
    } else {
        Log.e(bundleIdentifier, "$message", exception)
    }
}

internal fun infoLog(caller: Any, message: String, exception: Exception) {
    if (LorveraSettingsManager.remoteDebug) {
        Log.i(bundleIdentifier, "[${caller::class.java.simpleName}] $message", exception)
    } else {
        Log.i(bundleIdentifier, "$message", exception)
    }
}

internal fun warningLog(caller: Any, message: String, exception: Exception) {
    if (LorveraSettingsManager.remoteDebug) {
        Log.w(bundleIdentifier, "[${caller::class.java.simpleName}] $message", exception)
    } else {
        Log.w(bundleIdentifier, "$message", exception)
    }
}

/**
 * Puts the caller prefix first, then the tag, then the message, with the exception's stack trace
 * after it.
 */
internal fun errorLog(caller: Any, message: String, exception: Throwable, tag: FunctionTag) {
    if (LorveraSettingsManager.remoteDebug) {
        Log.e(bundleIdentifier, "[${caller::class.java.simpleName}] <${tag.name}> $message", exception)
    } else {
        Log.e(bundleIdentifier, "<${tag.name}> $message", exception)
    }
}

internal fun infoLog(caller: Any, message: String, exception: Exception, tag: FunctionTag) {
    if (LorveraSettingsManager.remoteDebug) {
        Log.i(bundleIdentifier, "[${caller::class.java.simpleName}] <${tag.name}> $message", exception)
    } else {
        Log.i(bundleIdentifier, "<${tag.name}> $message", exception)
    }
}

internal fun warningLog(caller: Any, message: String, exception: Exception, tag: FunctionTag) {
    if (LorveraSettingsManager.remoteDebug) {
        Log.w(bundleIdentifier, "[${caller::class.java.simpleName}] <${tag.name}> $message", exception)
    } else {
        Log.w(bundleIdentifier, "<${tag.name}> $message", exception)
    }
}
