/*
 * Thread that downloads the two feed files into the app's cache folder one after the other; a
 * failure of the first skips the second, and errors are only logged, never shown to the user.
 */
package com.soldezo.ui;

import android.util.Log;

import java.io.IOException;

/**
 * Fetches the daily and instant feeds into the cache folder in the background, for the next
 * start to find them.
 */
class StartupPrefetch extends Thread {
	private BaseActivity activity;

	StartupPrefetch(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		String dir = activity.globalApp.getCacheDir().getPath() + "/";
		try {
			MainActivity.downloadFile("http://iphone.news.example/xml/iphoneDailynews.xml", dir);
			MainActivity.downloadFile("http://iphone.news.example/xml/iphoneInstantnews.xml", dir);
		} catch (IOException e) {
			Log.e("newsapp", "prefetch failed", e);
		}
	}
}
