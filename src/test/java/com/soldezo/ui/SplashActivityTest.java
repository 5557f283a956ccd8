/*
 * Runs SplashActivity on Robolectric's paused main looper and advances the clock through its timed
 * hand-off. It then checks that the splash started MainActivity, finished itself and stored the
 * screen size in GlobalApp. MainActivity is then built from the intent the splash sent. Each of
 * its four tabs is clicked in turn to check the tab's label and the activity the tab hosts.
 */
package com.soldezo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.soldezo.utility.GlobalApp;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends OlderTestSupport {

	@Test
	public void fadesInAndOutStoresTheScreenAndOpensTheFourTabs() throws Exception {
		OlderTestSupport.app();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Delayed work on the paused main looper runs only when idleFor moves the clock; 3500 ms
		// must cover everything before the next activity starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));

		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		DisplayMetrics metrics = splash.getResources().getDisplayMetrics();
		GlobalApp app = (GlobalApp) splash.getApplication();
		// Width is stored as the longer side and height as the shorter side, whatever the
		// orientation: a 320×470 portrait screen stores width 470 and height 320.
		assertEquals(Math.max(metrics.widthPixels, metrics.heightPixels), app.getScreenWidth());
		assertEquals(Math.min(metrics.widthPixels, metrics.heightPixels), app.getScreenHeight());

		// Passing the splash's intent gives MainActivity the same extras the app would hand it.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		TabHost host = (TabHost) main.findViewById(android.R.id.tabhost);
		String[] labels = {"主頁", "日報新聞", "即時新聞", "設定"};
		Class<?>[] pages = {FirstActivity.class, DailyActivity.class, InstantActivity.class, SettingActivity.class};
		assertEquals(FirstActivity.class, main.getCurrentActivity().getClass());
		// FirstActivity is current at the start, so walking from the last tab to the first makes
		// every click switch to a different tab.
		for (int i = 3; i >= 0; i--) {
			View tab = host.getTabWidget().getChildTabViewAt(i);
			assertEquals(labels[i], ((TextView) tab.findViewById(android.R.id.title)).getText().toString());
			tab.performClick();
			assertEquals(pages[i], main.getCurrentActivity().getClass());
			// The tab host must show the hosted activity's own decor view, so the tab content is
			// that activity's window.
			assertSame(main.getCurrentActivity().getWindow().getDecorView(), host.getCurrentView());
		}
		// After setup, GlobalApp must hold this MainActivity.
		assertEquals(main, app.getMainActivity());
	}
}
