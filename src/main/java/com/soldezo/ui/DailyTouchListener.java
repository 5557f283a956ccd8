package com.soldezo.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * When the finger leaves the daily tab strip, updates its arrows once the scroll has settled.
 */
class DailyTouchListener implements View.OnTouchListener {
	private HScrollMenuActivity activity;

	DailyTouchListener(HScrollMenuActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			activity.dailyHandler.sendEmptyMessageDelayed(0, 500);
		}
		return false;
	}
}
