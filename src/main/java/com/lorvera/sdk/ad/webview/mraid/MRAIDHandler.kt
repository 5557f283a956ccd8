/*
 * Connects an MRAID ad page running in a WebView to the Android host in both directions. It pushes
 * state, geometry, placement type and supported features into the page as injected mraid.*
 * JavaScript calls, and it acts on command URLs from the page, which arrive through processUrl.
 * Initialization runs only after both finishEvent and a non-zero-height layout have happened, in
 * either order; it then moves the state from LOADING to DEFAULT and fires ready. Expand moves the
 * WebView into a full-screen container, resize changes its layout params and adds a close area,
 * and close undoes either one. Host-side requests go through the optional Listener, and release
 * drops it along with the held views.
 */
package com.lorvera.sdk.ad.webview.mraid

import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.support.v7.app.AppCompatActivity
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.RelativeLayout

import com.lorvera.sdk.R
import com.lorvera.sdk.utils.AdSizeHelper
import com.lorvera.sdk.utils.FunctionTag
import com.lorvera.sdk.utils.OverlayManager
import com.lorvera.sdk.utils.Size
import com.lorvera.sdk.utils.debugLog
import com.lorvera.sdk.utils.errorLog
import com.lorvera.sdk.utils.getContentView
import com.lorvera.sdk.utils.getDipByPixel
import com.lorvera.sdk.utils.getPixelByDip
import com.lorvera.sdk.utils.getScreenSize
import com.lorvera.sdk.utils.getStatusBarHeight
import com.lorvera.sdk.utils.warningLog

/**
 * Wraps a single WebView. isInterstitial blocks expand and resize, and it sets the placement type
 * reported to the page.
 */
internal class MRAIDHandler(
        private val webView: WebView,
        private val isInterstitial: Boolean
) {

    /**
     * Each value maps in fireStateChange to the lowercase state string sent to the page.
     */
    enum class WebState {
        LOADING, DEFAULT, EXPANDED, RESIZED, HIDDEN
    }

    /**
     * Every call on this listener goes through a null-safe call, so it is skipped when no listener
     * is set or after release.
     */
    interface Listener {
        fun onMRAIDUseCustomClose(useCustomClose: Boolean)
        fun onRestoreScreenStateRequest()
        fun onFullScreenRequest()
        fun onMRAIDOpen(url: String)
        fun onMRAIDHideAd()
    }

    /**
     * Only this class can change the state, and it does so through the checks in the setter below.
     */
    var webState: WebState = WebState.LOADING
        // Properties setter
        private set(value) {
            // Assigning the current state again is a no-op, so the page never gets a duplicate
            // stateChange event and onMRAIDHideAd never fires twice in a row.
            if (value != field) {
                field = value
                // The field is updated first because fireStateChange reads webState to build its
                // event string.
                fireStateChange()

                // Captures the WebView's pixel size the first time it enters RESIZED or EXPANDED.
                // expand and handleResize set the state before changing the layout params, so this
                // records the pre-change size that close restores later.
                if (defaultSize.width == 0) {
                    if (field == WebState.RESIZED
                    || field == WebState.EXPANDED) {
                        defaultSize.width = webView.width
                        defaultSize.height = webView.height
                    }
                }

                // HIDDEN is only reached through close from a state other than EXPANDED or
                // RESIZED.
                if (field == WebState.HIDDEN) {
                    listener?.onMRAIDHideAd()
                }
            }
        }

    /**
     * Pixel size made of the screen size plus the status bar height. updateMaxSize fills it, and
     * handleResize passes it to AdSizeHelper as the limit.
     */
    private var maxSize = Size(0, 0)
    /**
     * Passed unchanged to AdSizeHelper.getScaledAdSize when resizing.
     */
    var sizeMode = 0

    /**
     * Sentinel that storedOrientation holds while no activity orientation has been saved.
     */
    private val unsetValue = -999
    /**
     * finished is set by finishEvent and laidOut by webViewOnLayout, and tryInitialize needs both.
     * finished also gates viewable-change events.
     */
    private var finished = false
    private var laidOut = false

    // Use host app custom close button instead
    private var useCustomClose = false

    var listener: Listener? = null

    // MRAID view
    private var originalParent: ViewGroup? = null
    /**
     * The activity's requested orientation as it was before the first setOrientation call.
     * restoreOrientation puts it back when an expand is closed.
     */
    private var storedOrientation = unsetValue

    // Expand
    private var expandContainer: RelativeLayout? = null

    // Resize
    private var resizeCloseButton: View? = null

    // Orientation params
    private var orientationProperties = MRAIDOrientationProperties.default
    // Expand params
    private var expandProperties = MRAIDExpandProperties.default
    // Default size params
    private var defaultSize = Size(0, 0)
    /**
     * Layout passes with zero height are ignored. Every non-zero pass pushes the current position
     * to the page, and initialization is attempted only while the state is still LOADING.
     */
    fun webViewOnLayout() {
        if (webView.height != 0) {
            laidOut = true
            updateCurrentPosition()

            if (webState == WebState.LOADING) {
                tryInitialize()
            }
        }
    }

    /**
     * Visibility changes reach the page only after finishEvent and before release.
     */
    fun webViewOnVisibilityChange(visibility: Int) {
        if (finished && !released) {
            fireViewableChange(visibility)
        }
    }

    /**
     * Blank scripts are skipped. KitKat and later use evaluateJavascript and log any non-null
     * result, while older versions load a javascript: URL. Any exception is logged and not
     * rethrown, so a failed injection never stops the caller.
     */
    private fun injectJavaScript(js: String) {
        debugLog(this, "injectJavaScript($js)", FunctionTag.MRAID)
        try {
            if (js.isNotBlank()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript(js, object : ValueCallback<String> {
                        override fun onReceiveValue(value: String?) {
                            // evaluateJavascript reports an empty result as the JSON text "null",
                            // so both forms are filtered out of the log.
                            if (value != null && value != "null") {
                                debugLog(this@MRAIDHandler, "injectJavaScript($js) - $value", FunctionTag.MRAID)
                            }
                        }
                    })
                } else {
                    webView.loadUrl("javascript:$js")
                }
            }
        } catch (e: Exception) {
            errorLog(this, "injectJavaScript($js)", e, FunctionTag.MRAID)
        }

    }

    ///
    /// Private
    ///

    private fun setUseCustomClose(isCustomClose: Boolean) {
        // The flag is stored before the listener is told, because expand reads useCustomClose to
        // decide whether to show its own close button.
        useCustomClose = isCustomClose
        listener?.onMRAIDUseCustomClose(isCustomClose)
    }

    /**
     * Detaches the view from its current parent first, because addView fails for a child that
     * still has a parent. It then inserts the view at index 0 so it sits beneath its siblings,
     * such as the close button in the expand container. If addView fails, the error is logged and
     * the view stays detached.
     */
    private fun attachView(view: WebView, parent: ViewGroup?) {
        // Remove itself from its own parent.
        if (view.parent is ViewGroup) {
            (view.parent as ViewGroup).removeView(view)
        }

        // Bind to the given parent.
        if (parent != null) {
            try {
                parent.addView(view, 0)
            } catch (ex: Exception) {
                errorLog(view, "Failed to bind to view!", ex)
            }
        }
    }

    private fun fireStateChange() {
        val stateString = when(webState) {
            WebState.LOADING -> "loading"
            WebState.DEFAULT -> "default"
            WebState.EXPANDED -> "expanded"
            WebState.RESIZED -> "resized"
            WebState.HIDDEN -> "hidden"
        }
        // The state string is embedded inside single quotes in the script, which works because it
        // is always one of the five fixed words above.
        injectJavaScript("mraid.fireStateChangeEvent('$stateString');")
    }

    /**
     * Used once, by tryInitialize, after the state has moved to DEFAULT.
     */
    private fun fireReady() = injectJavaScript("mraid.fireReadyEvent();")

    /**
     * Returns early until both finishEvent and a real layout have happened. Whichever comes second
     * carries on, and after the state reaches DEFAULT neither caller reaches this again. Screen,
     * max size, current and default position are all sent before the state change and the ready
     * event, so the page already has its geometry when it is told it is ready.
     */
    private fun tryInitialize() {
        if (!finished || !laidOut) {
            return
        }

        updateScreenSize()
        updateMaxSize()
        updateCurrentPosition()
        updateDefaultPosition()

        webState = WebState.DEFAULT
        fireReady()
        // The ad is reported as viewable on initialization.
        fireViewableChange(View.VISIBLE)
    }

    /**
     * Only one-part expand is handled: a blank url expands, and any other url is logged and
     * ignored. An Activity context is required. The steps run in this order: the state moves to
     * EXPANDED (which captures defaultSize), the container is inflated, the orientation is
     * applied, the container goes into the content view, the action bars are hidden, and the
     * WebView is moved into the container and sized.
     */
    private fun expand(url: String) {
        // Interstitial cannot expand.
        if (isInterstitial) {
            debugLog(this, "Expand event - Interstitial cannot expand.", FunctionTag.MRAID)
            return
        }

        if (url.isBlank()) {
            // Only one-part expand is supported.
            debugLog(this, "Expand event - 1-part expand.", FunctionTag.MRAID)

            if (webState != WebState.EXPANDED) {
                // Check activity before releasing any resources.
                // If activity is null, there is no sense to release any resources.
                val activity = webView.context as? Activity
                if (activity != null) {
                    webState = WebState.EXPANDED
                    // The non-null assertion on the next line holds because the container was
                    // assigned just here.
                    expandContainer = activity.layoutInflater.inflate(R.layout.lorvera_mraid_expand_container, null, false) as RelativeLayout
                    val closeButton = expandContainer!!.findViewById<View>(R.id.mraidExpandCloseButton)

                    // With a custom close the built-in button is hidden and gets no click handler,
                    // so the ad must send the close command itself.
                    if (useCustomClose) {
                        // Hide the close button
                        closeButton.visibility = View.GONE
                    } else {
                        closeButton.setOnClickListener {
                            close()
                        }
                    }

                    // Ask the listener for full screen
                    listener?.onFullScreenRequest()

                    setOrientation(orientationProperties)

                    activity.getContentView().addView(expandContainer)

                    OverlayManager.showMRAIDOverlay()

                    // Hide action bar & support action bar
                    activity.actionBar
                            ?.takeIf { it.isShowing }
                            ?.hide()
                    (activity as? AppCompatActivity)
                            ?.supportActionBar
                            ?.takeIf { it.isShowing }
                            ?.hide()

                    // Reparent the webView to the expand container.
                    originalParent = webView.parent as? ViewGroup
                    attachView(webView, expandContainer)

                    // MATCH_PARENT is kept as it is. Any other expand width or height is taken as
                    // dip and passed through getPixelByDip. The params are read after the move
                    // into the container, so they are the ones the new parent uses.
                    val params = webView.layoutParams
                    // Modify the layout of WebView.
                    params.width = if (expandProperties.width == ViewGroup.LayoutParams.MATCH_PARENT) {
                        ViewGroup.LayoutParams.MATCH_PARENT
                    } else {
                        getPixelByDip(activity, expandProperties.width)
                    }
                    params.height = if (expandProperties.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                        ViewGroup.LayoutParams.MATCH_PARENT
                    } else {
                        getPixelByDip(activity, expandProperties.height)
                    }
                    webView.layoutParams = params

                } else {
                    errorLog(this, "Expand event - WebView is not attach to any Activity, probably not on screen.", FunctionTag.MRAID)
                }
            } else {
                debugLog(this, "Expand event - ad is already expanded", FunctionTag.MRAID)
            }
        } else {
            warningLog(this, "Expand event - 2-parts expand is not supported.", FunctionTag.MRAID)
        }
    }

    /**
     * An expanded ad is collapsed before the listener gets the URL-decoded url, so the host opens
     * it from the default layout.
     */
    private fun handleOpen(url: String) {
        debugLog(this, "Open event - $url.", FunctionTag.MRAID)
        if (webState == WebState.EXPANDED) {
            close()
        }
        listener?.onMRAIDOpen(Uri.decode(url).toString())
    }

    /**
     * The resize is refused for interstitials, for an expanded ad, and while any of width, height,
     * offsetX or offsetY still equals UNSET. Once it passes those checks, the requested size goes
     * through AdSizeHelper together with maxSize, sizeMode and the inverse of allowOffscreen, and
     * the result becomes both the WebView size and the size of its close-area holder.
     */
    private fun handleResize() {
        if (isInterstitial) {
            debugLog(this, "Resize event - Interstitial cannot resize.", FunctionTag.MRAID)
            return
        } else if (webState == WebState.EXPANDED) {
            debugLog(this, "Resize event - Expanded ad cannot resize.", FunctionTag.MRAID)
            return
        } else if (resizeProperties.width != MRAIDResizeProperties.UNSET
        && resizeProperties.height != MRAIDResizeProperties.UNSET
        && resizeProperties.offsetX != MRAIDResizeProperties.UNSET
        && resizeProperties.offsetY != MRAIDResizeProperties.UNSET) {
            when {
                // The 50 limit is checked on the requested values, before scaling. For example,
                // 320x50 passes, while 320x40 only logs an error and leaves the state and layout
                // unchanged.
                resizeProperties.width >= 50 && resizeProperties.height >= 50 -> {
                    // Set to resized state.
                    webState = WebState.RESIZED

                    val context = webView.context
                    val scaledAdSize = AdSizeHelper.getScaledAdSize(context, maxSize,
                            Size(resizeProperties.width, resizeProperties.height),
                            sizeMode, !resizeProperties.allowOffscreen)
                    val params = webView.layoutParams
                    params.width = scaledAdSize.width
                    params.height = scaledAdSize.height
                    webView.layoutParams = params

                    // Remove the existing resize close button if any
                    if (resizeCloseButton != null) {
                        (webView.parent as? ViewGroup)?.removeView(resizeCloseButton)
                        // Cleared before a new button is inflated, so a repeated resize while
                        // already RESIZED replaces the close area instead of stacking another one.
                        resizeCloseButton = null
                    }

                    (webView.context as? Activity)
                            ?.run {
                                // The button is only inflated when the context is an Activity.
                                // Otherwise resizeCloseButton stays null and no close area is
                                // added.
                                resizeCloseButton = layoutInflater.inflate(R.layout.lorvera_mraid_resize_close_button, null, false)
                            }

                    resizeCloseButton?.let {
                        val buttonLayout = it.findViewById<View>(R.id.mraidResizeCloseArea)
                        buttonLayout.setOnClickListener {
                            close()
                        }
                        val layoutParam = buttonLayout.layoutParams as RelativeLayout.LayoutParams
                        // Adds placement rules for the clickable area inside the button layout.
                        // "top-left" and any unrecognized value add no rule, which leaves the area
                        // at RelativeLayout's default top-left corner.
                        when(resizeProperties.customClosePosition) {
                            "bottom-left" -> layoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
                            "bottom-center" -> {
                                layoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
                                layoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
                            }
                            "bottom-right" -> {
                                layoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
                                layoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE)
                            }
                            "center" -> layoutParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
                            "top-center" -> layoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
                            "top-right" -> layoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE)
                        }

                        // Attach to parent
                        val params = RelativeLayout.LayoutParams(
                                scaledAdSize.width,
                                scaledAdSize.height
                        )
                        // The holder has the same scaled size as the WebView and is centered in
                        // the WebView's parent, so the close area is positioned over the ad.
                        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
                        (webView.parent as? ViewGroup)?.addView(it, params)
                    }
                }
                else -> errorLog(this, "Resize event - Size is too small to have a close region.", FunctionTag.MRAID)
            }
        } else {
            errorLog(this, "Resize event - Resize is called without setting resize properties.", FunctionTag.MRAID)
        }
    }

    /**
     * From EXPANDED it undoes the expand, and from RESIZED it removes the close area and restores
     * the size. From any other state it moves to HIDDEN, which makes the setter call
     * onMRAIDHideAd.
     */
    private fun close() {
        when (webState) {
            WebState.EXPANDED -> {
                // The state changes first, so the page receives the default stateChange event
                // before the views are moved.
                webState = WebState.DEFAULT

                // Reset the ad view & webView size?
                listener?.onRestoreScreenStateRequest()
                restoreOrientation()

                // Remove expand container.
                expandContainer?.let { container ->
                    OverlayManager.hideMRAIDOverlay()
                    // Emptying the container detaches the WebView, which must happen before it can
                    // be added back to originalParent below.
                    container.removeAllViews()
                    (container.parent as? ViewGroup)?.removeView(container)
                }
                expandContainer = null

                // Reparent the webView to its original parent before expand, beneath its siblings
                // as attachView does, so the banner's close button stays on top.
                originalParent?.addView(webView, 0)
                originalParent = null

                // Reset webView size
                val layoutParams = webView.layoutParams
                // defaultSize holds the pixel size the setter captured on the first expand or
                // resize.
                layoutParams.width = defaultSize.width
                layoutParams.height = defaultSize.height
                webView.layoutParams = layoutParams

                // Show action bar & support action bar
                (webView.context as? Activity)
                        ?.run {
                            actionBar?.show()
                            (this as? AppCompatActivity)
                                    ?.supportActionBar
                                    ?.show()
                        }
            }
            WebState.RESIZED -> {
                webState = WebState.DEFAULT

                // Remove the close button which may not be added yet
                (webView.parent as? ViewGroup)?.removeView(resizeCloseButton)
                resizeCloseButton = null

                val layoutParams = webView.layoutParams
                layoutParams.width = defaultSize.width
                layoutParams.height = defaultSize.height
                webView.layoutParams = layoutParams
            }
            else -> webState = WebState.HIDDEN
        }

    }

    /**
     * Applies the saved orientation if there is one. It always resets the saved value afterwards,
     * so the next expand records the activity's orientation afresh.
     */
    private fun restoreOrientation() {
        if (storedOrientation != unsetValue) {
            val activity = webView.context as? Activity
            if (activity != null) {
                debugLog(this, "Restore Orientation - $storedOrientation.")
                activity.requestedOrientation = storedOrientation
            } else {
                errorLog(this, "Restore Orientation - WebView is not attach to any Activity, probably not on screen.")
            }
        } else {
            errorLog(this, "Restore Orientation - no stored orientation.")
        }
        storedOrientation = unsetValue
    }

    /**
     * The activity's orientation is saved only when nothing is saved yet, so a SET_ORIENTATION
     * command while expanded cannot overwrite the value that close restores. Mapping: "portrait"
     * and "landscape" force that orientation; "none" with allowOrientationChange gives
     * UNSPECIFIED; "none" without it locks the current one, where anything not portrait counts as
     * landscape. Any other value returns without changing the orientation, although the original
     * may already have been saved.
     */
    private fun setOrientation(properties: MRAIDOrientationProperties) {
        val activity = webView.context as? Activity
        if (activity != null) {
            if (storedOrientation == unsetValue) {
                storedOrientation = activity.requestedOrientation
            }

            val orientation = when(properties.forceOrientation) {
                "portrait" -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                "landscape" -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                "none" -> {
                    if (properties.allowOrientationChange) {
                        ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                    } else {
                        // Get configuration for current orientation.
                        val currentOrientation = activity.resources.configuration.orientation
                        // Is it landscape?
                        if (currentOrientation != Configuration.ORIENTATION_PORTRAIT) {
                            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        } else {
                            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        }
                    }
                }
                else -> return
            }
            debugLog(this, "Set Orientation - $orientation.")
            activity.requestedOrientation = orientation
        } else {
            errorLog(this, "Set Orientation - WebView is not attach to any Activity, probably not on screen.")
        }
    }

    /**
     * Sends the WebView's on-screen x and y and its width and height, each converted from pixels
     * to dip. webViewOnLayout calls it on every non-zero layout pass.
     */
    private fun updateCurrentPosition() {
        val location = IntArray(2)
        webView.getLocationOnScreen(location)
        webView.context.run {
            val x = getDipByPixel(this, location[0])
            val y = getDipByPixel(this, location[1])
            val w = getDipByPixel(this, webView.width)
            val h = getDipByPixel(this, webView.height)
            injectJavaScript("mraid.setCurrentPosition($x,$y,$w,$h);")
        }
    }

    /**
     * Same measurement as updateCurrentPosition, but reported as the default position. It is
     * called only during initialization.
     */
    private fun updateDefaultPosition() {
        val location = IntArray(2)
        webView.getLocationOnScreen(location)
        webView.context.run {
            val x = getDipByPixel(this, location[0])
            val y = getDipByPixel(this, location[1])
            val w = getDipByPixel(this, webView.width)
            val h = getDipByPixel(this, webView.height)
            injectJavaScript("mraid.setDefaultPosition($x,$y,$w,$h);")
        }
    }

    /**
     * maxSize stays in pixels for the resize calculation, while the page receives the dip values.
     */
    private fun updateMaxSize() {
        webView.context.run {
            val size = getScreenSize()
            maxSize.width = size.width
            maxSize.height = size.height + getStatusBarHeight()
            val width = getDipByPixel(this, maxSize.width)
            val h = getDipByPixel(this, maxSize.height)
            injectJavaScript("mraid.setMaxSize($width,$h);")
        }
    }

    /**
     * Sends "interstitial" when isInterstitial is true and "inline" otherwise. finishEvent calls
     * it before initialization.
     */
    private fun updatePlacementType() =
        injectJavaScript("mraid.setPlacementType('${if (isInterstitial) "interstitial" else "inline"}');")

    /**
     * Uses the activity's default display metrics. Without an Activity context nothing is sent to
     * the page.
     */
    private fun updateScreenSize() {
        val activity = webView.context as? Activity
        if (activity != null) {
            val metrics = DisplayMetrics()
            activity.windowManager.defaultDisplay.getMetrics(metrics)
            val h = metrics.heightPixels
            val w = metrics.widthPixels
            webView.context.run {
                val width = getDipByPixel(this, w)
                val height = getDipByPixel(this, h)
                injectJavaScript("mraid.setScreenSize($width,$height);")
            }
        }
    }

    /**
     * Declares five features to the page: calendar, inline video, SMS and telephone as supported,
     * and storing pictures as not supported.
     */
    private fun updateSupports() {
        injectJavaScript("mraid.setSupports(mraid.SUPPORTED_FEATURES.CALENDAR, true);")
        injectJavaScript("mraid.setSupports(mraid.SUPPORTED_FEATURES.INLINEVIDEO, true);")
        injectJavaScript("mraid.setSupports(mraid.SUPPORTED_FEATURES.SMS, true);")
        injectJavaScript("mraid.setSupports(mraid.SUPPORTED_FEATURES.STOREPICTURE, false);")
        injectJavaScript("mraid.setSupports(mraid.SUPPORTED_FEATURES.TEL, true);")
    }

    /**
     * Replaced as a whole by each SET_RESIZE command. handleResize reads it only when a resize is
     * requested.
     */
    private var resizeProperties = MRAIDResizeProperties.default
    /**
     * Set by release, and it stops any further viewable-change events.
     */
    private var released = false

    /**
     * Only VISIBLE is reported as viewable, so INVISIBLE and GONE both send false.
     */
    private fun fireViewableChange(visibility: Int) =
        injectJavaScript("mraid.fireViewableChangeEvent(${visibility == android.view.View.VISIBLE});")

    /// Interface
    fun finishEvent() {
        // Does anything only while the state is LOADING. It sends the placement type and supported
        // features before trying to initialize. If no layout has happened yet, initialization
        // waits for webViewOnLayout.
        if (webState == WebState.LOADING) {
            finished = true
            updatePlacementType()
            updateSupports()
            tryInitialize()
        }
    }

    /**
     * Parses the URL into a command and dispatches it. Orientation properties are applied
     * immediately only while expanded; otherwise they are stored for the next expand. Expand
     * properties also update the custom-close setting. USE_CUSTOM_CLOSE is true only for the exact
     * text "true", and every other value turns it off.
     */
    fun processUrl(url: String) {
        val command = MRAIDCommand.parse(url)
        debugLog(this, "MRAID event command: ${command.name}")
        when (command) {
            MRAIDCommand.CLOSE -> close()
            MRAIDCommand.OPEN -> handleOpen(command.getParam("url"))
            MRAIDCommand.EXPAND -> expand(command.getParam("url"))
            MRAIDCommand.RESIZE -> {
                handleResize()
            }
            MRAIDCommand.SET_ORIENTATION -> {
                orientationProperties = MRAIDOrientationProperties.parseCommand(command)
                if (webState == WebState.EXPANDED) {
                    setOrientation(orientationProperties)
                }
            }
            MRAIDCommand.SET_EXPAND -> {
                expandProperties = MRAIDExpandProperties.parseCommand(command)
                setUseCustomClose(expandProperties.useCustomClose)
            }
            MRAIDCommand.SET_RESIZE -> {
                resizeProperties = MRAIDResizeProperties.parseCommand(command)
            }
            MRAIDCommand.USE_CUSTOM_CLOSE -> {
                setUseCustomClose(command.getParam("useCustomClose") == "true")
            }
            MRAIDCommand.UNIDENTIFIED -> warningLog(this, "Nothing is done by unidentified command.")
            else -> {
            }
        }
    }

    /**
     * Only clears the held references and the listener. The state, the layout and the activity
     * orientation are not changed, and later commands can still inject JavaScript.
     */
    fun release() {
        released = true
        originalParent = null
        expandContainer = null
        resizeCloseButton = null
        listener = null
    }
}
