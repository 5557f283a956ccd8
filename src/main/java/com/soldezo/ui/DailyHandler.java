/*
 * Main-thread handler that moves one of the activity's two tab strips and keeps that strip's arrow
 * buttons in step with its scroll position. The daily flag, fixed at construction, picks the
 * strip, its arrows and its tab row for every message.
 */
package com.soldezo.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * Scrolls the daily tab strip (the instant one for InstantScrollHandler): message 1 by the offset
 * in obj, message 2 to it; message 0 shows the previous and next arrows where the strip has more to
 * scroll to.
 */
class DailyHandler extends Handler {
	private HScrollMenuActivity activity;
	private boolean daily;

	DailyHandler(HScrollMenuActivity activity) {
		this(activity, true);
	}

	DailyHandler(HScrollMenuActivity activity, boolean daily) {
		this.activity = activity;
		this.daily = daily;
	}

	@Override
	public void handleMessage(Message msg) {
		HorizontalScrollView scroll = daily ? activity.dailyScroll : activity.instantScroll;
		if (msg.what == 1) {
			// obj must hold a decimal string of pixels, negative to scroll left, or parseInt
			// throws.
			scroll.smoothScrollBy(Integer.parseInt((String) msg.obj), 0);
		} else if (msg.what == 2) {
			scroll.smoothScrollTo(Integer.parseInt((String) msg.obj), 0);
		} else if (msg.what == 0) {
			// Example: a strip 300 wide at x 0 over a 500-wide tab row hides prev and shows next,
			// since 0 + 300 < 500; at x 200 prev shows and next hides, as 200 + 300 is not below
			// 500.
			int x = scroll.getScrollX();
			(daily ? activity.dailyPrevButton : activity.instantPrevButton).setVisibility(x > 0 ? View.VISIBLE : View.INVISIBLE);
			(daily ? activity.dailyNextButton : activity.instantNextButton).setVisibility(
					x + scroll.getWidth() < (daily ? activity.dailyTabContainer : activity.instantTabContainer).getWidth()
					? View.VISIBLE : View.INVISIBLE);
		}
	}
}
