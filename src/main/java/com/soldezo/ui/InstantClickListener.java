/*
 * Works as DailyClickListener does, for the instant strip: the view is centred before the tab is
 * selected, and its tag must be an Integer index.
 */
package com.soldezo.ui;

import android.view.View;

/**
 * A tap on a instant tab (its tag is its index) centres it and selects it.
 */
class InstantClickListener implements View.OnClickListener {
	private HScrollMenuActivity activity;

	InstantClickListener(HScrollMenuActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.centerInstantTab(view);
		activity.selectInstantTab((Integer) view.getTag());
	}
}
