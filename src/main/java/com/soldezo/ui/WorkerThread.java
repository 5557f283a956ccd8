/*
 * Thread that downloads each of the activity's urls in turn and keeps going after a failure,
 * sending one status text per file.
 */
package com.soldezo.ui;

import java.io.IOException;

/**
 * Downloads every file of the main screen (the two feeds and the two picture zips) into the cache
 * folder, reporting each one as a status text.
 */
class WorkerThread extends Thread {
	private MainActivity activity;

	WorkerThread(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		String dir = activity.app.getCacheDir().getPath() + "/";
		for (String url : activity.urls) {
			// The name is the url's last path segment; e.g. a url ending in /a/b.zip gives b.zip.
			String name = url.substring(url.lastIndexOf("/") + 1);
			boolean done;
			try {
				done = MainActivity.downloadFile(url, dir);
			} catch (IOException e) {
				done = false;
			}
			activity.sendStatusMessage((done ? "已下載 " : "下載失敗 ") + name);
		}
	}
}
