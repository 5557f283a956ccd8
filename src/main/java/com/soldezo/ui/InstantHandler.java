/*
 * Main-thread handler for the instant screen's pull reloads: a non-null text is parsed into the
 * pending articles and applied, and on either outcome the waiting list's refresh indicator stops.
 */
package com.soldezo.ui;

import android.os.Handler;
import android.os.Message;

/**
 * Takes the instant feed reloaded by a pull on a list (the text in obj, null when it failed),
 * shows it and ends the pull.
 */
class InstantHandler extends Handler {
	private InstantActivity activity;

	InstantHandler(InstantActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.obj != null) {
			activity.pendingArticles = MainActivity.parseInstantXml((String) msg.obj);
			activity.applyPendingArticles();
		}
		if (activity.refreshingList == 3) {
			activity.firstList.completeRefresh();
		} else if (activity.refreshingList == 4) {
			activity.secondList.completeRefresh();
		}
		// Reset to 0 so that a later message without a pull ends neither list.
		activity.refreshingList = 0;
	}
}
