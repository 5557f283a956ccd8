package com.soldezo.ui;

import com.soldezo.customization.RefreshListener;

/**
 * A pull on the daily first list reloads the daily feed; pageIndex 3 marks which list waits.
 */
class FirstListRefreshListener implements RefreshListener {
	private DailyActivity activity;

	FirstListRefreshListener(DailyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		activity.pageIndex = 3;
		new Thread(activity.sectionLoader).start();
	}
}
