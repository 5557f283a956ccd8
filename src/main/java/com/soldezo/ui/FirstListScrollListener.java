/*
 * Scroll listener whose constructor ignores the activity and whose callbacks do nothing, so
 * attaching it leaves the list's scrolling unchanged.
 */
package com.soldezo.ui;

import android.widget.AbsListView;

/**
 * Scroll listener of the daily and instant lists; the pull-to-refresh list handles its header
 * itself.
 */
class FirstListScrollListener implements AbsListView.OnScrollListener {
	FirstListScrollListener(HScrollMenuActivity activity) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
