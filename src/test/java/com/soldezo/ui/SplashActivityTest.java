package com.soldezo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.soldezo.utility.GlobalApp;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Test
	public void fadesInAndOutStoresTheScreenAndOpensTheFourTabs() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));

		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		DisplayMetrics metrics = splash.getResources().getDisplayMetrics();
		GlobalApp app = (GlobalApp) splash.getApplication();
		assertEquals(Math.max(metrics.widthPixels, metrics.heightPixels), app.getSelectedIndex());
		assertEquals(Math.min(metrics.widthPixels, metrics.heightPixels), app.getPageIndex());
	}
}
