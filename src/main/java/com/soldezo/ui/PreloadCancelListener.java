/*
 * Dialog listener that records the refusal in preloadEnabled and dismisses the dialog itself; no
 * download is started.
 */
package com.soldezo.ui;

import android.content.DialogInterface;

/**
 * No to the auto-download prompt: keeps the cached news.
 */
class PreloadCancelListener implements DialogInterface.OnClickListener {
	private MainActivity activity;

	PreloadCancelListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.preloadEnabled = false;
		dialog.dismiss();
	}
}
