/*
 * Callers chain setService and setParams, which both return the same object, and then call exec
 * once.
 */
package com.lorvera.sdk.network.request

import okhttp3.OkHttpClient

/**
 * One call to an ad server: where (setService), with which query parameters (setParams), and exec,
 * whose callback gets the result (the parsed model, or the HTTP response) or null on failure.
 */
internal interface Request {
    fun setService(url: String, client: OkHttpClient): Request
    fun setParams(params: Map<String, String>): Request
    fun exec(callback: (result: Any?) -> Unit)
}
