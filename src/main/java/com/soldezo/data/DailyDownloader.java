/*
 * A Runnable that fetches one feed URL into the cache folder and posts the text, or null, to a
 * Handler. The message code tells the handler which feed arrived, so one handler can serve both
 * downloaders.
 */
package com.soldezo.data;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.soldezo.ui.MainActivity;
import com.soldezo.utility.AppUtils;

import java.io.File;
import java.io.IOException;

/**
 * Downloads the daily feed into the application's cache folder (named as MainActivity.downloadFile
 * names it) and sends its text to the handler as message 0, or null when the download failed.
 * InstantDownloader does the same for the instant feed as message 1.
 */
public class DailyDownloader implements Runnable {
	private Handler handler;
	private Activity activity;
	private String url;
	private int what;

	public DailyDownloader(Handler handler, Activity activity) {
		this(handler, activity, "http://iphone.news.example/xml/iphoneDailynews.xml", 0);
	}

	DailyDownloader(Handler handler, Activity activity, String url, int what) {
		this.handler = handler;
		this.activity = activity;
		this.url = url;
		this.what = what;
	}

	/**
	 * Must be called before run to change what it fetches.
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public void run() {
		// Stays null when downloadFile returns false or an IOException is thrown, so the handler
		// gets null in both cases.
		String content = null;
		File dir = activity.getApplication().getCacheDir();
		try {
			if (MainActivity.downloadFile(url, dir.getPath() + "/")) {
				content = AppUtils.readCachedContent(dir, url, Long.MAX_VALUE);
			}
		} catch (IOException e) {
			Log.e("newsapp", "download failed: " + url, e);
		}
		// Sent on every path, so the handler always hears back once per run.
		handler.sendMessage(handler.obtainMessage(what, content));
	}
}
