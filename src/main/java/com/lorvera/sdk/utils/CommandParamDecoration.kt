package com.lorvera.sdk.utils

/**
 * A command parameter's name and whether it is required.
 */
data class CommandParamDecoration(val name: String, val required: Boolean = false)
