/*
 * Five tags that debugLog and errorLog take to group log lines.
 */
package com.lorvera.sdk.utils

/**
 * The SDK function a tagged log line belongs to (printed as "<NAME>").
 */
enum class FunctionTag {
    AD_LOAD, VIDEO, MRAID, DATA, NETWORK
}
