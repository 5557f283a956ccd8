/*
 * Pull-to-refresh listener that tags the activity with the waiting list's number and then runs the
 * screen's feed loader on a new thread, so the handler that gets the feed knows whose refresh to
 * end.
 */
package com.soldezo.ui;

import com.soldezo.customization.RefreshListener;

/**
 * A pull on the daily or instant first list reloads its feed; refreshingList 3 marks which list
 * waits.
 */
class FirstListRefreshListener implements RefreshListener {
	private HScrollMenuActivity activity;
	private Runnable loader;
	private int list;

	FirstListRefreshListener(DailyActivity activity) {
		this(activity, activity.sectionLoader, 3);
	}

	FirstListRefreshListener(InstantActivity activity) {
		this(activity, activity.articleLoader, 3);
	}

	FirstListRefreshListener(HScrollMenuActivity activity, Runnable loader, int list) {
		this.activity = activity;
		this.loader = loader;
		this.list = list;
	}

	@Override
	public void onRefresh() {
		activity.refreshingList = list;
		new Thread(loader).start();
	}
}
