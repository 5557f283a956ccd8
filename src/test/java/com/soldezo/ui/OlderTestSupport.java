package com.soldezo.ui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.soldezo.stubserver.ContentServer;
import com.soldezo.utility.GlobalApp;
import com.soldezo.utility.NetUtil;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** Shared steps of the older version's tests: the stand-in server, the feeds, waiting. */
final class OlderTestSupport {
	static final String DAILY = "http://iphone.news.example/xml/iphoneDailynews.xml";
	static final String INSTANT = "http://iphone.news.example/xml/iphoneInstantnews.xml";

	private OlderTestSupport() {}

	/** Starts the stand-in server and the app's cache folder, as SplashActivity does. */
	static GlobalApp app() throws Exception {
		ContentServer.start();
		synchronized (ContentServer.requests) {
			ContentServer.requests.clear();
		}
		ContentServer.failing.clear();
		GlobalApp app = (GlobalApp) RuntimeEnvironment.getApplication();
		app.initCacheDirectory();
		return app;
	}

	/** The app's caches filled from the server's feeds, as MainActivity leaves them. */
	static GlobalApp appWithFeeds() throws Exception {
		GlobalApp app = app();
		app.bitmapCache = MainActivity.parseDailyXml(NetUtil.fetchText(DAILY));
		app.pageCache = MainActivity.parseInstantXml(NetUtil.fetchText(INSTANT));
		return app;
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Idles the main looper until the condition holds (background work done), at most 10 s. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle(50);
		}
		if (!condition.getAsBoolean()) {
			throw new AssertionError("timed out");
		}
	}

	static boolean requested(String path) {
		synchronized (ContentServer.requests) {
			return ContentServer.requests.contains("GET " + path);
		}
	}
}
