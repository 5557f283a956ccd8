/*
 * Negative button of the quit dialog.
 */
package com.soldezo.ui;

import android.content.DialogInterface;

/**
 * No to the quit prompt: stays.
 */
class CancelQuitListener implements DialogInterface.OnClickListener {
	private BaseTabActivity activity;

	CancelQuitListener(BaseTabActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Dismissing is all it does, so the screen keeps running.
		dialog.dismiss();
	}
}
