/*
 * Wraps one GoogleApiClient and reports its state to a single Listener. connect builds the client
 * once, then either reports an existing connection right away or starts connecting, with the
 * result arriving through the ConnectionCallbacks and OnConnectionFailedListener overrides.
 * Suspension is reported as failure too. disconnect detaches this object and drops the client, so
 * the next connect builds a new one.
 */
package com.lorvera.sdk.google

import android.content.Context
import android.os.Bundle
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.Api
import com.google.android.gms.common.api.GoogleApiClient
import com.lorvera.sdk.utils.debugLog

class GoogleApiClientManager : GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private var googleApiClient: GoogleApiClient? = null
    var listener: Listener? = null

    interface Listener {
        fun onConnected()

        fun onFailed()
    }

    /**
     * Once a client is built, the api argument of later calls is ignored until disconnect clears
     * it.
     */
    fun connect(context: Context, api: Api<Api.ApiOptions.NoOptions>) {
        if (googleApiClient == null) {
            googleApiClient = GoogleApiClient.Builder(context, this, this).addApi(api).build()
        }
        // Already connected: no callback will arrive from the client, so the listener is told
        // directly.
        if (googleApiClient!!.isConnected && !googleApiClient!!.isConnecting()) {
            if (listener != null) {
                listener!!.onConnected()
            }
        } else if (!googleApiClient!!.isConnecting()) {
            googleApiClient!!.connect()
        }
    }

    fun disconnect() {
        if (googleApiClient != null) {
            // Unregistered first so the disconnect below triggers no listener callbacks.
            googleApiClient!!.unregisterConnectionCallbacks(this)
            googleApiClient!!.unregisterConnectionFailedListener(this)
            if (googleApiClient!!.isConnected || googleApiClient!!.isConnecting) {
                googleApiClient!!.disconnect()
            }
        }
        googleApiClient = null
    }

    override fun onConnected(connectionHint: Bundle?) {
        debugLog(this, "GoogleApiClient connected.")
        if (listener != null) {
            listener!!.onConnected()
        }
    }

    override fun onConnectionFailed(result: ConnectionResult) {
        debugLog(this, "GoogleApiClient failed " + result.errorCode + " " + result.errorMessage + ".")
        if (listener != null) {
            listener!!.onFailed()
        }
    }

    /**
     * Treated like a failure, so listeners see only two outcomes.
     */
    override fun onConnectionSuspended(cause: Int) {
        debugLog(this, "GoogleApiClient suspended " + cause + ".")
        if (listener != null) {
            listener!!.onFailed()
        }
    }
}
