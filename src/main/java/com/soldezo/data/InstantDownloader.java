/*
 * Same download and message flow as DailyDownloader; only the feed address and message code 1
 * differ.
 */
package com.soldezo.data;

import android.app.Activity;
import android.os.Handler;

/**
 * Downloads the instant feed as DailyDownloader does the daily one, sending it as message 1.
 */
public class InstantDownloader extends DailyDownloader {
	public InstantDownloader(Handler handler, Activity activity) {
		super(handler, activity, "http://iphone.news.example/xml/iphoneInstantnews.xml", 1);
	}
}
