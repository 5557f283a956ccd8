/*
 * Switch listener that stores the picture setting in the app object as the strings yes or no, not
 * as a boolean, on every toggle.
 */
package com.soldezo.ui;

import android.widget.CompoundButton;

/**
 * Saves the switch as "yes" or "no".
 */
class DisplayPicListener implements CompoundButton.OnCheckedChangeListener {
	private SettingActivity activity;

	DisplayPicListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		activity.globalApp.setShowPicture(checked ? "yes" : "no");
	}
}
