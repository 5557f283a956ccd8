/*
 * Button listener that uses the activity's isDownloading flag so a tap while files load does
 * nothing, then runs the downloads on a new thread and posts the outcome text as message 0.
 */
package com.soldezo.ui;

import android.view.View;

import java.io.IOException;

/**
 * Downloads the feeds and the picture zips into the cache folder in the background, one download
 * at a time.
 */
class DownloadContentListener implements View.OnClickListener {
	private SettingActivity activity;

	DownloadContentListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		if (activity.isDownloading) {
			return;
		}
		activity.isDownloading = true;
		final String dir = activity.globalApp.getCacheDir().getPath() + "/";
		new Thread() {
			@Override
			public void run() {
				String result = "下載完成";
				try {
					// The first file that throws ends the loop, so later urls are skipped and the
					// failure text is sent.
					for (String url : activity.urls) {
						activity.downloadFile(url, dir);
					}
				} catch (IOException e) {
					result = "下載失敗";
				}
				// The flag is cleared before the message is posted, on both outcomes.
				activity.isDownloading = false;
				activity.postMessage(0, result);
			}
		}.start();
	}
}
