/*
 * Main-thread handler that gathers the two feeds in either order; two flags record which have
 * come, and the parsed feeds wait in the activity until both are in.
 */
package com.soldezo.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Takes the feeds the downloaders send (message 0 daily, 1 instant, the feed's text or null), and
 * once both have arrived shows the new news and hides the progress bar.
 */
class PreloadHandler extends Handler {
	private MainActivity activity;
	/**
	 * The flags are kept per handler, so a repeated message of one kind before the other arrives
	 * only overwrites that feed.
	 */
	private boolean dailyArrived;
	private boolean instantArrived;

	PreloadHandler(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		String content = (String) msg.obj;
		if (msg.what == 0) {
			dailyArrived = true;
			activity.newDailyNews = content == null ? null : MainActivity.parseDailyXml(content);
		} else if (msg.what == 1) {
			instantArrived = true;
			activity.newInstantNews = content == null ? null : MainActivity.parseInstantXml(content);
		}
		if (dailyArrived && instantArrived) {
			// Both flags are cleared first so the next pair starts a fresh round; a failed feed
			// arrives as null and still counts.
			dailyArrived = false;
			instantArrived = false;
			activity.applyUpdatedNews();
			activity.preloadDone = true;
			activity.setLoadingVisibility(View.GONE);
		}
	}
}
