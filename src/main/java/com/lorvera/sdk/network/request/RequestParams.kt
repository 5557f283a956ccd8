/*
 * toMap serializes the subclass through Gson and returns each top-level value as a string; null
 * fields are omitted.
 */
package com.lorvera.sdk.network.request

import com.google.gson.Gson

/**
 * Base of the query parameter models: their serialized names are the wire keys.
 */
internal open class RequestParams {
    fun toMap(): Map<String, String> =
        Gson().toJsonTree(this).asJsonObject.entrySet().associate { it.key to it.value.asString }
}
