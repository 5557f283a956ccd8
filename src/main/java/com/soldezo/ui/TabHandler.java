/*
 * Main-thread target of RefreshTask and FallbackRefreshTask messages: it reloads bannerView with
 * the activity's bannerAdCode, and does nothing while bannerView is null.
 */
package com.soldezo.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Reloads the banner of a tab page on the main thread for its timer tasks: message 0 always,
 * message 1 only while the banner is shown.
 */
class TabHandler extends Handler {
	private BaseTabActivity activity;

	TabHandler(BaseTabActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Message 1 is dropped unless the banner layout is VISIBLE; INVISIBLE and GONE both count
		// as hidden.
		if (msg.what == 1 && activity.bannerLayout.getVisibility() != View.VISIBLE) {
			return;
		}
		if (activity.bannerView != null) {
			activity.bannerView.reload(activity.bannerAdCode);
		}
	}
}
