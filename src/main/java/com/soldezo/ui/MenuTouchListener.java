/*
 * Touch listener that closes the popup on a touch outside it and consumes that event; every other
 * touch passes through.
 */
package com.soldezo.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A touch outside a reader's menu closes it.
 */
class MenuTouchListener implements View.OnTouchListener {
	private PopupWindow menuPopup;

	MenuTouchListener(InfoBrowserActivity activity) {
		// The popup is read once here, so menuPopup must exist before the listener is made.
		this.menuPopup = activity.menuPopup;
	}

	MenuTouchListener(InstantInfoBrowserActivity activity) {
		this.menuPopup = activity.menuPopup;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			menuPopup.dismiss();
			return true;
		}
		return false;
	}
}
