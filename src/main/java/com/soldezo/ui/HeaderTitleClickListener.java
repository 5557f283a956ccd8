package com.soldezo.ui;

import android.view.View;

/**
 * A tap on the daily headline's title opens the daily reader on it.
 */
class HeaderTitleClickListener implements View.OnClickListener {
	private FirstActivity activity;

	HeaderTitleClickListener(FirstActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		FirstActivity.openDailyBrowser(activity);
	}
}
