/*
 * Click listener that ignores which view was tapped and hands the stored activity to
 * FirstActivity.openDailyBrowser.
 */
package com.soldezo.ui;

import android.view.View;

/**
 * A tap on the daily headline's image opens the daily reader on it.
 */
class HeaderImageClickListener implements View.OnClickListener {
	private FirstActivity activity;

	HeaderImageClickListener(FirstActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		FirstActivity.openDailyBrowser(activity);
	}
}
