package com.lorvera.sdk.utils

import com.lorvera.sdk.network.NetworkManager
import retrofit2.Response

/**
 * Util class for resolving HTTP redirect
 */
class UrlResolver private constructor(private val originUrl: String, private val callback: (String) -> Unit) {

    /**
     * Counts per resolve() call, because each call builds a new instance.
     */
    var redirectCount = 0

    private fun followUrl(url: String) {
        // Allows 10 followed redirects. Reaching the 11th hop yields "" rather than a url.
        if (redirectCount >= MAX_REDIRECT_COUNT) {
            errorLog(this, "Redirect action reaches limit of $MAX_REDIRECT_COUNT.", FunctionTag.NETWORK)
            callback("")
            return
        }

        // Custom-scheme urls are returned without a network call.
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            debugLog(this, "Url $url not an HTTP request, origin: $originUrl.", FunctionTag.NETWORK)
            callback(url)
            return
        }

        val call = NetworkManager.getResolveUrlRequestCaller(url)
        // Every branch ends in exactly one callback or one recursive follow, so the caller hears
        // back once.
        call.exec { result ->
            if ((result is Response<*>)) {
                if (result.code() in 300..399) {
                    // Header lookup ignores name case.
                    val redirectLocation = result.headers()["Location"]
                    if (redirectLocation.isNullOrBlank()) {
                        errorLog(this, "Invalid redirection from $url, status ${result.code()}, origin: $originUrl.", FunctionTag.NETWORK)
                        callback(url)
                    } else {
                        // Counted before following, so the limit applies to hops actually taken. A
                        // relative location resolves against the url that answered; a location of
                        // another scheme goes on as it is.
                        redirectCount++
                        followUrl(result.raw().request().url().resolve(redirectLocation)?.toString() ?: redirectLocation)
                    }
                } else {
                    debugLog(this, "Final url $url, origin: $originUrl.", FunctionTag.NETWORK)
                    callback(url)
                }
            } else {
                // A failed request returns the last url reached instead of "".
                errorLog(this, "No response from $url, origin: $originUrl.", FunctionTag.NETWORK)
                callback(url)
            }
        }
    }

    companion object {
        const val MAX_REDIRECT_COUNT = 10
        /**
         * Get the final url of the given url, where all forwarding is done
         *
         * @param url The input url
         * @param callback a function receiving the final url; the last reached url if an error
         * occurs during redirection, an empty string if the redirect limit is reached
         */
        fun resolve(url: String, callback: (String) -> Unit) {
            UrlResolver(url, callback).followUrl(url)
        }
    }
}
