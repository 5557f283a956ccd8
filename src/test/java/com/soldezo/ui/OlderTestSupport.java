/*
 * Gives the UI tests their shared setup: the shadows listed in @Config, a ContentServer reset per
 * test, the app's feeds, MainActivity with its downloads done, and helpers for BACK presses and
 * main-looper time. The empty shadow classes replace Robolectric's own shadows for TabHost,
 * TabSpec, TabActivity and ActivityGroup, so the platform code runs and LocalActivityManager
 * creates each tab's page. Every path goes through app() first, which starts the server and clears
 * the request log and failing list left by earlier tests.
 */
package com.soldezo.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;

import com.soldezo.R;
import com.soldezo.stubserver.ContentServer;
import com.soldezo.utility.GlobalApp;
import com.soldezo.utility.NetUtil;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Shared steps of the older version's tests and start: the platform's own tab host, the stand-in
 * server, the feeds, waiting. Robolectric's stand-ins for the tab host start no tab pages: the
 * shadows below set them aside, so TabHost and LocalActivityManager run MainActivity's tabs.
 */
@Config(shadows = {OlderTestSupport.PlatformTabHost.class, OlderTestSupport.PlatformTabSpec.class,
		OlderTestSupport.PlatformTabActivity.class, OlderTestSupport.PlatformActivityGroup.class,
		OlderTestSupport.NoSandboxActivity.class})
abstract class OlderTestSupport {
	static final String DAILY = "http://iphone.news.example/xml/iphoneDailynews.xml";
	static final String INSTANT = "http://iphone.news.example/xml/iphoneInstantnews.xml";

	// Declaring no @Implementation methods leaves every TabHost call to the platform code.
	@Implements(TabHost.class)
	public static class PlatformTabHost extends ShadowViewGroup {}

	@Implements(TabHost.TabSpec.class)
	public static class PlatformTabSpec {}

	@Implements(TabActivity.class)
	public static class PlatformTabActivity extends ShadowActivity {}

	@Implements(ActivityGroup.class)
	public static class PlatformActivityGroup extends ShadowActivity {}

	/** A tab page is no SDK sandbox activity (the platform's check needs services Robolectric lacks). */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSandboxActivity {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// Always false, so starting a tab page never takes the sandbox path.
			return false;
		}
	}

	/** Starts the stand-in server and the app's cache folder, as SplashActivity does. */
	static GlobalApp app() throws Exception {
		ContentServer.start();
		// The log is locked here and in requested, so a request logged from another thread cannot
		// interleave with the clear or the lookup.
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
		// Parses feeds fetched straight from ContentServer without MainActivity, so readers can be
		// built on their own.
		app.dailyNews = MainActivity.parseDailyXml(NetUtil.fetchText(DAILY));
		app.instantNews = MainActivity.parseInstantXml(NetUtil.fetchText(INSTANT));
		return app;
	}

	/** The tab reader as SplashActivity opens it, its feeds downloaded. */
	static MainActivity main() throws Exception {
		app();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View progress = main.findViewById(R.id.loading_progressbar);
		// The progress bar turning GONE marks the end of the download.
		waitFor(() -> progress.getVisibility() == View.GONE);
		return main;
	}

	/** The page the tab reader shows on the given tab. */
	static Activity tab(int index) throws Exception {
		MainActivity main = main();
		// After selectTab switches the tab host, getCurrentActivity returns that tab's page.
		main.selectTab(index);
		return main.getCurrentActivity();
	}

	/** A BACK press, down and up, through the activity's window as a device sends it. */
	static void back(Activity activity) {
		View window = activity.getWindow().getDecorView();
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Runs the work the key events posted, before the caller checks the outcome.
		idle(0);
	}

	// Advances the main looper's clock by ms and runs everything due by then; with 0 it runs only
	// what is already due.
	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Idles the main looper until the condition holds (background work done), at most 10 s. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Each of at most 200 rounds sleeps 50 ms of real time for background threads and then
		// advances the looper 50 ms for their posted results. That gives the 10 s limit.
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
			// Log entries read "GET " followed by host and path, so callers pass the address
			// without its scheme.
			return ContentServer.requests.contains("GET " + path);
		}
	}
}
