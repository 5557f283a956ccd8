package com.soldezo.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * When the finger leaves the instant tab strip, updates its arrows once the scroll has settled.
 */
class InstantTouchListener implements View.OnTouchListener {
	private HScrollMenuActivity activity;

	InstantTouchListener(HScrollMenuActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			activity.instantHandler.sendEmptyMessageDelayed(0, 500);
		}
		return false;
	}
}
