package com.soldezo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.TabHost;

import com.soldezo.utility.GlobalApp;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Test
	public void fadesInAndOutStoresTheScreenAndOpensTheFourTabs() throws Exception {
		OlderTestSupport.app();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));

		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		DisplayMetrics metrics = splash.getResources().getDisplayMetrics();
		GlobalApp app = (GlobalApp) splash.getApplication();
		assertEquals(Math.max(metrics.widthPixels, metrics.heightPixels), app.getSelectedIndex());
		assertEquals(Math.min(metrics.widthPixels, metrics.heightPixels), app.getPageIndex());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		TabHost host = (TabHost) main.findViewById(android.R.id.tabhost);
		String[] tags = {"first", "daily", "instant", "setting"};
		Class<?>[] pages = {FirstActivity.class, DailyActivity.class, InstantActivity.class, SettingActivity.class};
		for (int i = 0; i < 4; i++) {
			Intent page = shadowOf(shadowOf(host).getSpecByTag(tags[i])).getContentAsIntent();
			assertEquals(pages[i].getName(), page.getComponent().getClassName());
		}
		assertEquals(0, host.getCurrentTab());
		assertEquals(main, app.getMainActivity());
	}
}
