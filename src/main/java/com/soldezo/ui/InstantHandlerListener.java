package com.soldezo.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Scrolls the instant tab strip: message 1 by the offset in obj, message 2 to it; message 0 shows the
 * previous and next arrows where the strip has more to scroll to.
 */
class InstantHandlerListener extends Handler {
	private HScrollMenuActivity activity;

	InstantHandlerListener(HScrollMenuActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			activity.instantScroll.smoothScrollBy(Integer.parseInt((String) msg.obj), 0);
		} else if (msg.what == 2) {
			activity.instantScroll.smoothScrollTo(Integer.parseInt((String) msg.obj), 0);
		} else if (msg.what == 0) {
			int x = activity.instantScroll.getScrollX();
			activity.instantPrevButton.setVisibility(x > 0 ? View.VISIBLE : View.INVISIBLE);
			activity.instantNextButton.setVisibility(x + activity.instantScroll.getWidth() < activity.instantTabContainer.getWidth()
					? View.VISIBLE : View.INVISIBLE);
		}
	}
}
