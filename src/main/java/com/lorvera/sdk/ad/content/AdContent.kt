/*
 * Common RelativeLayout base, so callers can size any ad content, reach its close button and
 * destroy it.
 */
package com.lorvera.sdk.ad.content

import android.content.Context
import android.widget.RelativeLayout

abstract class AdContent : RelativeLayout {
    constructor(context: Context) : super(context)

    abstract fun destroy()
    abstract fun getCloseButton(): CloseButton
    abstract fun showWithSize(width: Int, height: Int)
}
