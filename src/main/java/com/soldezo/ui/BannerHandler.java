package com.soldezo.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Shows (message 1) or hides (message 0) the banner of a screen.
 */
class BannerHandler extends Handler {
	private BaseActivity activity;

	BannerHandler(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (activity.bannerLayout != null) {
			activity.bannerLayout.setVisibility(msg.what == 1 ? View.VISIBLE : View.GONE);
		}
	}
}
