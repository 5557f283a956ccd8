package com.soldezo.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Scrolls the daily tab strip: message 1 by the offset in obj, message 2 to it; message 0 shows the
 * previous and next arrows where the strip has more to scroll to.
 */
class DailyHandler extends Handler {
	private HScrollMenuActivity activity;

	DailyHandler(HScrollMenuActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			activity.dailyScroll.smoothScrollBy(Integer.parseInt((String) msg.obj), 0);
		} else if (msg.what == 2) {
			activity.dailyScroll.smoothScrollTo(Integer.parseInt((String) msg.obj), 0);
		} else if (msg.what == 0) {
			int x = activity.dailyScroll.getScrollX();
			activity.dailyPrevButton.setVisibility(x > 0 ? View.VISIBLE : View.INVISIBLE);
			activity.dailyNextButton.setVisibility(x + activity.dailyScroll.getWidth() < activity.dailyTabContainer.getWidth()
					? View.VISIBLE : View.INVISIBLE);
		}
	}
}
