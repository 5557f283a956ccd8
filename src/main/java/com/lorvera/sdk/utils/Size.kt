/*
 * Holds a mutable width and height pair, with a View extension that captures a view's current
 * dimensions.
 */
package com.lorvera.sdk.utils

import android.view.View

/**
 * Width and height of view
 */
class Size (var width: Int, var height: Int){
    companion object {
        fun View.getSize(): Size {
            return Size(this.width, this.height)
        }
    }
    override fun toString(): String {
        return super.toString() + " - ($width x $height)"
    }
}
