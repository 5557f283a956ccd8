package com.soldezo.ui;

import com.soldezo.customization.RefreshListener;

/**
 * A pull on the daily second list reloads the daily feed; pageIndex 4 marks which list waits.
 */
class SecondListRefreshListener implements RefreshListener {
	private DailyActivity activity;

	SecondListRefreshListener(DailyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		activity.pageIndex = 4;
		new Thread(activity.sectionLoader).start();
	}
}
