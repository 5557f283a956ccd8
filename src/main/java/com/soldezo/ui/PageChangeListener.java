/*
 * Pager listener of the daily reader that stores the new index and toasts a one-based page count
 * against the article list's size; e.g. position 0 of 5 articles reads page 1 of 5.
 */
package com.soldezo.ui;

import android.support.v4.view.ViewPager;
import android.widget.Toast;

/**
 * Makes the page turned to the reader's current one and tells its number.
 */
class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
	private InfoBrowserActivity activity;

	PageChangeListener(InfoBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageSelected(int position) {
		activity.currentArticleIndex = position;
		Toast.makeText(activity.getApplicationContext(), "第 " + (position + 1) + " 頁 / 共 " + activity.articles.size() + " 頁",
				Toast.LENGTH_SHORT).show();
	}
}
