/*
 * Touch listener that only watches for the finger lifting and then queues message 0 to the strip's
 * handler half a second later, so the arrow check reads the position after the scroll has settled.
 */
package com.soldezo.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * When the finger leaves the daily tab strip (the instant one for InstantTouchListener), updates
 * its arrows once the scroll has settled.
 */
class DailyTouchListener implements View.OnTouchListener {
	private HScrollMenuActivity activity;
	private boolean daily;

	DailyTouchListener(HScrollMenuActivity activity) {
		this(activity, true);
	}

	DailyTouchListener(HScrollMenuActivity activity, boolean daily) {
		this.activity = activity;
		this.daily = daily;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			(daily ? activity.dailyHandler : activity.instantHandler).sendEmptyMessageDelayed(0, 500);
		}
		// Returning false leaves the event to the scroll view, so it still scrolls.
		return false;
	}
}
