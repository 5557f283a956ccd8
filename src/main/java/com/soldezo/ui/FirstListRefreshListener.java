package com.soldezo.ui;

import com.soldezo.customization.RefreshListener;

/**
 * A pull on the daily or instant first list reloads its feed; pageIndex 3 marks which list waits.
 */
class FirstListRefreshListener implements RefreshListener {
	private HScrollMenuActivity activity;
	private Runnable loader;
	private int page;

	FirstListRefreshListener(DailyActivity activity) {
		this(activity, activity.sectionLoader, 3);
	}

	FirstListRefreshListener(InstantActivity activity) {
		this(activity, activity.articleLoader, 3);
	}

	FirstListRefreshListener(HScrollMenuActivity activity, Runnable loader, int page) {
		this.activity = activity;
		this.loader = loader;
		this.page = page;
	}

	@Override
	public void onRefresh() {
		activity.pageIndex = page;
		new Thread(loader).start();
	}
}
