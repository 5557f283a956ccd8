package com.lorvera.sdk.network.response

import com.lorvera.sdk.model.LorveraSettings

/**
 * Body of the settings request: {"settings": {...}}.
 */
internal data class SettingsResponse(val settings: LorveraSettings?)
