/*
 * Dialog listener that sets preloadEnabled before calling startDownloads, so the downloads already
 * see it true, and does not dismiss the dialog itself.
 */
package com.soldezo.ui;

import android.content.DialogInterface;

/**
 * Yes to the auto-download prompt: downloads the feeds now.
 */
class PreloadConfirmListener implements DialogInterface.OnClickListener {
	private MainActivity activity;

	PreloadConfirmListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.preloadEnabled = true;
		activity.startDownloads();
	}
}
