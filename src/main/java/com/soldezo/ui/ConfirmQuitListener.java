/*
 * Dialog listener that finishes the main activity reached through the app object, not the tab
 * activity it was built with, whatever button index arrives.
 */
package com.soldezo.ui;

import android.content.DialogInterface;

/**
 * Yes to the quit prompt: closes the tab reader.
 */
class ConfirmQuitListener implements DialogInterface.OnClickListener {
	private BaseTabActivity activity;

	ConfirmQuitListener(BaseTabActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.globalApp.getMainActivity().finish();
	}
}
