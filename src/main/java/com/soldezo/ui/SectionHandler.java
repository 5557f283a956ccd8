/*
 * Main-thread handler for the daily screen's pull reloads, the daily counterpart of
 * InstantHandler: a non-null feed is parsed into pendingSections and applied, then the refreshing
 * list stops.
 */
package com.soldezo.ui;

import android.os.Handler;
import android.os.Message;

/**
 * Takes the daily feed reloaded by a pull on a list (the text in obj, null when it failed), shows
 * it and ends the pull.
 */
class SectionHandler extends Handler {
	private DailyActivity activity;

	SectionHandler(DailyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.obj != null) {
			activity.pendingSections = MainActivity.parseDailyXml((String) msg.obj);
			DailyActivity.applyPendingSections(activity);
		}
		if (activity.refreshingList == 3) {
			activity.firstList.completeRefresh();
		} else if (activity.refreshingList == 4) {
			activity.secondList.completeRefresh();
		}
		// Cleared so that a later message without a pull ends neither list.
		activity.refreshingList = 0;
	}
}
