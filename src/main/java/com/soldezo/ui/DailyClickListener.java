/*
 * Tab strip click listener: it first scrolls the tapped view to the middle, then selects the tab
 * whose index is in the view's tag, which must be an Integer.
 */
package com.soldezo.ui;

import android.view.View;

/**
 * A tap on a daily tab (its tag is its index) centres it and selects it.
 */
class DailyClickListener implements View.OnClickListener {
	private HScrollMenuActivity activity;

	DailyClickListener(HScrollMenuActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.centerDailyTab(view);
		activity.selectDailyTab((Integer) view.getTag());
	}
}
