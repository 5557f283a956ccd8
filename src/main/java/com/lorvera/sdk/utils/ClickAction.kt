package com.lorvera.sdk.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import com.lorvera.sdk.R
import com.lorvera.sdk.ad.landing.InAppBrowserActivity
import com.lorvera.sdk.ad.landing.LandingVideoPlayerActivity
import com.lorvera.sdk.model.LorveraAdMessage
import com.lorvera.sdk.model.isNullOrBlank

enum class ClickAction {

    IN_APP_BROWSER {
        override var url: String
            get() = super.url.removePrefix("http://iab://").removePrefix("http://iab//")
            set(value) { super.url = value }

        override fun match(url: String) =
                storeIf(url, url.startsWith("http://iab://") || url.startsWith("http://iab//"))

        override fun perform(context: Context, adMessage: LorveraAdMessage?) {
            // The stripped URL, not the raw one, is passed to the browser activity.
            context.startActivity(Intent(context, InAppBrowserActivity::class.java).apply {
                putExtra(InAppBrowserActivity.IN_APP_LANDING_URL, url)
            })

            // The slide-in transition can only be overridden when the context is an Activity, so
            // other contexts start the activity without it.
            if (context is Activity) {
                context.overridePendingTransition(
                        R.anim.lorvera_activity_show, R.anim.lorvera_activity_hold)
            }
        }
    },

    PLAY_STORE {
        override fun match(url: String) = storeIf(url, url.startsWith("market:"))

        override fun perform(context: Context, adMessage: LorveraAdMessage?) {
            val jumpToMarket: () -> Unit = {
                context.startActivity(Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)))
            }

            // A message that is null or blank opens the store at once; otherwise the store opens
            // only when the positive button of the confirmation dialog is pressed.
            if (adMessage.isNullOrBlank()) {
                jumpToMarket()
            } else {
                showDialogForLanding(context, adMessage) { _, _ -> jumpToMarket() }
            }
        }
    },

    DIAL_OR_SMS {
        override var url: String
            get() = super.url.replace("//", "")
            set(value) { super.url = value }

        override fun match(url: String) =
                storeIf(url, url.startsWith("tel:") || url.startsWith("sms:"))

        override fun perform(context: Context, adMessage: LorveraAdMessage?) {
            val ring: () -> Unit = {
                context.startActivity(Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)))
            }

            if (adMessage.isNullOrBlank()) {
                ring()
            } else {
                showDialogForLanding(context, adMessage) { _, _ -> ring() }
            }
        }
    },

    EMAIL {
        override var url: String
            get() = super.url.replace("//", "").replace("email:", "mailto:")
            set(value) { super.url = value }

        override fun match(url: String) =
                storeIf(url, url.startsWith("email:") || url.startsWith("mailto:"))

        override fun perform(context: Context, adMessage: LorveraAdMessage?) {
            val email: () -> Unit = {
                context.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse(url)))
            }

            if (adMessage.isNullOrBlank()) {
                email()
            } else {
                showDialogForLanding(context, adMessage) { _, _ -> email() }
            }
        }
    },

    /**
     * Matching still records the URL so the stripped value can be read from `url`, but `perform`
     * does nothing except log an error.
     */
    DEEP_LINK {
        override var url: String
            get() = super.url.removePrefix("http://internal://").removePrefix("http://internal//")
            set(value) { super.url = value }

        override fun match(url: String) =
                storeIf(url, url.startsWith("http://internal://") || url.startsWith("http://internal//"))

        override fun perform(context: Context, adMessage: LorveraAdMessage?) {
            errorLog(this, "DEEP_LINK.perform() is not expected to be called.")
        }
    },

    EXTERNAL_LEGACY {
        override var url: String
            get() = super.url.removePrefix("http://external://").removePrefix("http://external//")
            set(value) { super.url = value }

        // A URL ending in "#.mp4" also ends in ".mp4", so this constant must stay ahead of VIDEO
        // for such URLs to open outside the app instead of in the player.
        override fun match(url: String) = storeIf(url, url.startsWith("http://external://") ||
                url.startsWith("http://external//")|| url.endsWith("#.mp4"))

        override fun perform(context: Context, adMessage: LorveraAdMessage?) {
            val outside: () -> Unit = {
                context.startActivity(Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)))
            }

            if (adMessage.isNullOrBlank()) {
                outside()
            } else {
                showDialogForLanding(context, adMessage) { _, _ -> outside() }
            }
        }
    },

    /**
     * Matches by suffix only, so an http or https video URL is caught here before NORMAL_HTTP sees
     * it.
     */
    VIDEO {
        override fun match(url: String) =
                storeIf(url, url.endsWith(".mp4") || url.endsWith(".3gp"))

        override fun perform(context: Context, adMessage: LorveraAdMessage?) {
            context.startActivity(Intent(context, LandingVideoPlayerActivity::class.java).apply {
                // The player reads the URL under this literal extra key rather than a shared
                // constant.
                putExtra("LANDING_VIDEO_URL", url)
            })

            if (context is Activity) {
                context.overridePendingTransition(
                        R.anim.lorvera_activity_show, R.anim.lorvera_activity_hold)
            }
        }
    },


    /**
     * Catches any http or https URL not claimed by the constants declared above it.
     */
    NORMAL_HTTP {
        override fun match(url: String) =
                storeIf(url, url.startsWith("https://") || url.startsWith("http://"))

        override fun perform(context: Context, adMessage: LorveraAdMessage?) {
            val outside: () -> Unit = {
                context.startActivity(Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)))
            }

            if (adMessage.isNullOrBlank()) {
                outside()
            } else {
                showDialogForLanding(context, adMessage) { _, _ -> outside() }
            }
        }
    },

    MRAID_ACTION {
        override var url: String
            get() = super.url.removePrefix("mraid://").removePrefix("mraid:")
            set(value) { super.url = value }

        override fun match(url: String) =
                storeIf(url, url.startsWith("mraid://") || url.startsWith("mraid:"))

        override fun perform(context: Context, adMessage: LorveraAdMessage?) {
            errorLog(this, "MRAID action should not perform by itself.")
        }
    },

    LORVERA_ACTION {
        override var url: String
            get() = super.url.removePrefix("lorvera://").removePrefix("lorvera:")
            set(value) { super.url = value }

        override fun match(url: String) =
                storeIf(url, url.startsWith("lorvera://") || url.startsWith("lorvera:"))

        override fun perform(context: Context, adMessage: LorveraAdMessage?) {
            errorLog(this, "Lorvera action should not perform by itself.")
        }
    },

    /**
     * Matches everything and never calls `storeIf`, so its `url` keeps whatever was last assigned,
     * which is "" unless it was set directly.
     */
    UNIDENTIFIED {
        override fun match(url: String) = true

        override fun perform(context: Context, adMessage: LorveraAdMessage?) {
            errorLog(this, "Nothing is performed by an unidentified click action.")
        }
    };

    /**
     * Only `storeIf` or a direct assignment changes this value; the overriding getters read this
     * stored value through `super.url`.
     */
    open var url = ""

    abstract fun match(url: String): Boolean

    abstract fun perform(context: Context, adMessage: LorveraAdMessage?)

    /**
     * The dialog text and both button labels come from `adMessage`. The negative button has no
     * listener, so pressing it just closes the dialog.
     */
    protected fun showDialogForLanding(context: Context, adMessage: LorveraAdMessage?,
                                       confirmListener: (dialog: DialogInterface, which: Int) -> Unit) {

        AlertDialog.Builder(context).setMessage(adMessage?.content)
                .setPositiveButton(adMessage?.confirm, confirmListener)
                .setNegativeButton(adMessage?.cancel, null).create().show()
    }

    /**
     * Assigns through the `url` property, so a constant's overridden setter still writes the raw
     * URL, which its getter then strips on each read.
     */
    protected fun storeIf(url: String, valid: Boolean): Boolean {
        return if (valid) {
            this.url = url
            true
        } else {
            false
        }
    }

    companion object {
        /**
         * A null URL skips matching entirely and falls through to UNIDENTIFIED; for a non-null URL
         * the `return` inside `forEach` exits `resolve` at the first match.
         */
        fun resolve(url: String?): ClickAction {
            url?.let { nonNullUrl ->
                values().forEach { if (it.match(nonNullUrl)) return it }
            }
            return UNIDENTIFIED
        }
    }
}
