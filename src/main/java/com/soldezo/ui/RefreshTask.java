/*
 * Timer task that touches no views: it runs on the timer's thread and only sends its fixed message
 * code to the activity's tabHandler, which reloads on the main thread.
 */
package com.soldezo.ui;

import java.util.TimerTask;

/**
 * Timer task that reloads the banner of a tab page brought back to the front (message 0), or for
 * FallbackRefreshTask of a tab page shown for the first time (message 1).
 */
class RefreshTask extends TimerTask {
	private BaseTabActivity activity;
	private int what;

	RefreshTask(BaseTabActivity activity) {
		this(activity, 0);
	}

	RefreshTask(BaseTabActivity activity, int what) {
		this.activity = activity;
		this.what = what;
	}

	@Override
	public void run() {
		activity.tabHandler.sendEmptyMessage(what);
	}
}
