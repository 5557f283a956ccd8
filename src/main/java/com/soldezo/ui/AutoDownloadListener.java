/*
 * Writes the auto-download switch to the app object on every toggle.
 */
package com.soldezo.ui;

import android.widget.CompoundButton;

/**
 * Saves the switch as "yes" or "no".
 */
class AutoDownloadListener implements CompoundButton.OnCheckedChangeListener {
	private SettingActivity activity;

	AutoDownloadListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		// Stored as the strings "yes" and "no", not as a boolean.
		activity.globalApp.setAutoDownloadContent(checked ? "yes" : "no");
	}
}
