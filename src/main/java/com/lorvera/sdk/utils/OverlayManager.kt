/*
 * Keeps two process-wide reference counts, one for ordinary overlays and one for MRAID overlays,
 * and notifies registered listeners only when a count goes from zero to one or from one back to
 * zero. Every entry point is on the companion object and works on the single lazily created
 * instance. Calls should come in show/hide pairs: after two shows and one hide, the overlay still
 * counts as showing.
 */
package com.lorvera.sdk.utils

class OverlayManager private constructor() {

    interface Listener {
        fun onOverlayShow()
        fun onOverlayHide()
        fun onMRAIDOverlayShow()
        fun onMRAIDOverlayHide()
    }

    private object InstanceHolder {
        val INSTANCE = OverlayManager()
    }

    companion object {

        val instance: OverlayManager by lazy { InstanceHolder.INSTANCE }

        fun isOverlayShowing() = instance.overlayCounter > 0

        fun isMRAIDOverlayShowing() = instance.mraidOverlayCounter > 0

        fun addListener(listener: Listener) {
            instance.listeners.add(listener)
        }

        fun removeListener(listener: Listener) {
            instance.listeners.remove(listener)
        }

        fun showOverlay(view: Any) {
            instance.overlayCounter++

            debugLog(instance,
                    "Overlay ${view.javaClass.simpleName} shows. Counter: ${instance.overlayCounter}.")

            // Only the first show notifies; for example, showing A then B gives a counter of 2 and
            // a single onOverlayShow.
            if (instance.overlayCounter == 1) {
                // toSet iterates over a copy, so a listener added or removed during notification
                // does not disturb the loop; each callback is handed to doAsync.
                instance.listeners.toSet().forEach {
                    doAsync { it.onOverlayShow() }.execute()
                }
            }
        }

        fun hideOverlay(view: Any) {
            // A hide with the counter already at zero is ignored, so the counter never goes
            // negative and no extra onOverlayHide fires.
            if (instance.overlayCounter > 0) {

                instance.overlayCounter--

                debugLog(instance,
                        "Overlay ${view.javaClass.simpleName} hides. Counter: ${instance.overlayCounter}.")

                if (instance.overlayCounter == 0) {
                    instance.listeners.toSet().forEach {
                        doAsync { it.onOverlayHide() }.execute()
                    }
                }
            }
        }

        fun showMRAIDOverlay() {
            instance.mraidOverlayCounter++

            debugLog(instance,
                    "MRAID Overlay shows. Counter: ${instance.mraidOverlayCounter}.")

            if (instance.mraidOverlayCounter == 1) {
                instance.listeners.toSet().forEach {
                    doAsync { it.onMRAIDOverlayShow() }.execute()
                }
            }
        }

        fun hideMRAIDOverlay() {
            if (instance.mraidOverlayCounter > 0) {
                instance.mraidOverlayCounter--

                debugLog(instance,
                        "MRAID Overlay hides. Counter: ${instance.mraidOverlayCounter}.")

                if (instance.mraidOverlayCounter == 0) {
                    instance.listeners.toSet().forEach {
                        doAsync { it.onMRAIDOverlayHide() }.execute()
                    }
                }
            }
        }
    }

    private var overlayCounter = 0
    private var mraidOverlayCounter = 0
    private val listeners = mutableSetOf<Listener>()
}
