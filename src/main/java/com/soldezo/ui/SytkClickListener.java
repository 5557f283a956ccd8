/*
 * Click listener that starts SytkActivity from the settings screen, whichever view was clicked.
 */
package com.soldezo.ui;

import android.content.Intent;
import android.view.View;

/**
 * Opens the terms of use.
 */
class SytkClickListener implements View.OnClickListener {
	private SettingActivity activity;

	SytkClickListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.startActivity(new Intent(activity, SytkActivity.class));
	}
}
