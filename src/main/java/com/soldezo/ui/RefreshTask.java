package com.soldezo.ui;

import java.util.TimerTask;

/**
 * Timer task that reloads the banner of a tab page brought back to the front.
 */
class RefreshTask extends TimerTask {
	private BaseTabActivity activity;

	RefreshTask(BaseTabActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.tabHandler.sendEmptyMessage(0);
	}
}
