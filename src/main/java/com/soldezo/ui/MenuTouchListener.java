package com.soldezo.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch outside the daily reader's menu closes it.
 */
class MenuTouchListener implements View.OnTouchListener {
	private InfoBrowserActivity activity;

	MenuTouchListener(InfoBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			activity.menuPopup.dismiss();
			return true;
		}
		return false;
	}
}
