package com.soldezo.ui;

import android.widget.AbsListView;

/**
 * Scroll listener of the daily second list; the pull-to-refresh list handles its header itself.
 */
class SecondListScrollListener implements AbsListView.OnScrollListener {
	private DailyActivity activity;

	SecondListScrollListener(DailyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
