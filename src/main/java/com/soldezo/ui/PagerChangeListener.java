/*
 * Twin of PageChangeListener for the instant reader: it writes currentIndex and counts pages from
 * newsList, so position 4 of 10 shows page 5 of 10, one-based.
 */
package com.soldezo.ui;

import android.support.v4.view.ViewPager;
import android.widget.Toast;

/**
 * Makes the page turned to the reader's current one and tells its number.
 */
class PagerChangeListener extends ViewPager.SimpleOnPageChangeListener {
	private InstantInfoBrowserActivity activity;

	PagerChangeListener(InstantInfoBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageSelected(int position) {
		activity.currentIndex = position;
		Toast.makeText(activity.getApplicationContext(), "第 " + (position + 1) + " 頁 / 共 " + activity.newsList.size() + " 頁",
				Toast.LENGTH_SHORT).show();
	}
}
