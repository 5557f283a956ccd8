package com.soldezo.ui;

import android.view.View;

/**
 * A tap on the daily headline's description opens the daily reader on it.
 */
class HeaderDescriptionClickListener implements View.OnClickListener {
	private FirstActivity activity;

	HeaderDescriptionClickListener(FirstActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		FirstActivity.openDailyBrowser(activity);
	}
}
