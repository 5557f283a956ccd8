package com.lorvera.sdk.utils

import com.lorvera.sdk.ad.LorveraInterstitial
import java.util.HashMap

class InterstitialControllerCache {
    companion object {
        /**
         * Each controller is handed out once. get removes it, so a later get with the same key
         * returns null.
         */
        private val controllers = HashMap<String, LorveraInterstitial>()

        /**
         * Registering an existing key replaces the earlier controller.
         */
        fun register(key: String, controller: LorveraInterstitial) {
            controllers[key] = controller
        }

        /**
         * Get the controller associated with the key then remove it from the cache.
         *
         * @param key the key the controller was registered with
         * @return the controller.
         */
        fun get(key: String) = controllers.remove(key)
    }
}
