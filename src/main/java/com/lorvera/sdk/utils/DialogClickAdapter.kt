/*
 * Adapts a Kotlin lambda into a DialogInterface.OnClickListener, passing on each click's dialog
 * and button index.
 */
package com.lorvera.sdk.utils

import android.content.DialogInterface

private class DialogClickAdapter(private val handler: (DialogInterface, Int) -> Unit) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) = handler(dialog, which)
}
