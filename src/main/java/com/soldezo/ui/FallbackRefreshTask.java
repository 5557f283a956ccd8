package com.soldezo.ui;

import java.util.TimerTask;

/**
 * Timer task that reloads the banner of a tab page shown for the first time, while it is shown.
 */
class FallbackRefreshTask extends TimerTask {
	private BaseTabActivity activity;

	FallbackRefreshTask(BaseTabActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.tabHandler.sendEmptyMessage(1);
	}
}
