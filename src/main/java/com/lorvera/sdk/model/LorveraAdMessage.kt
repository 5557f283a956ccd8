/*
 * A Serializable, Gson-read set of texts; the extension below decides whether there is anything to
 * ask.
 */
package com.lorvera.sdk.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The question asked before a click leaves the app, with its two button labels.
 */
data class LorveraAdMessage(
    @SerializedName("content") val content: String?,
    @SerializedName("confirm") val confirm: String?,
    @SerializedName("cancel") val cancel: String?
) : Serializable

/**
 * Only content counts: a message with blank content but set button labels is still treated as
 * blank.
 */
fun LorveraAdMessage?.isNullOrBlank() = this == null || content.isNullOrBlank()
