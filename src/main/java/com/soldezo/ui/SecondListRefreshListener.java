/*
 * Same as FirstListRefreshListener, but it marks list 4, so the feed handler ends the second
 * list's refresh instead.
 */
package com.soldezo.ui;

/**
 * A pull on the daily or instant second list reloads its feed; refreshingList 4 marks which list
 * waits.
 */
class SecondListRefreshListener extends FirstListRefreshListener {
	SecondListRefreshListener(DailyActivity activity) {
		super(activity, activity.sectionLoader, 4);
	}

	SecondListRefreshListener(InstantActivity activity) {
		super(activity, activity.articleLoader, 4);
	}
}
