package com.soldezo.ui;

import android.os.Handler;
import android.os.Message;

/**
 * Loads the next ad into the screen's banner.
 */
class TimerHandler extends Handler {
	private BaseActivity activity;

	TimerHandler(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (activity.bannerView != null) {
			activity.bannerView.b(activity.bannerAnimation);
		}
	}
}
