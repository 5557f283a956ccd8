package com.soldezo.ui;

import android.widget.AbsListView;

/**
 * Scroll listener of the daily first list; the pull-to-refresh list handles its header itself.
 */
class FirstListScrollListener implements AbsListView.OnScrollListener {
	private DailyActivity activity;

	FirstListScrollListener(DailyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
