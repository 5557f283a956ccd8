/*
 * Static helpers shared by the activity tests. fresh resets the static state that a new process
 * would not have and starts the content server. until is every test's clock: it advances the main
 * looper in 100 ms ticks and runs any started DownloadService until a condition holds, failing
 * after 20 seconds. next, launch, toMain and hub build on until to walk the start from
 * WelcomePageActivity to MainActivity. wifi, prefs and message set or read device state and dialog
 * text.
 */
package com.soldezo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.soldezo.R;
import com.soldezo.definition.Constant;
import com.soldezo.definition.MyApp;
import com.soldezo.downloadmanager.services.DownloadService;
import com.soldezo.downloadmanager.utils.Utils;
import com.soldezo.stubserver.ContentServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Runs the main program under Robolectric: a fresh process state, the looper and the download service. */
final class Run {
	private Run() {}

	/** A new process: no shared state, the stand-in server up and answering from its files. */
	static void fresh() throws Exception {
		// Statics outlive a test in one JVM, so the app singleton, the download item list and the
		// hub references are cleared by hand.
		MyApp.setInstance(null);
		Utils.setupItem(new ArrayList<String>());
		Constant.mainActivity = null;
		Constant.staticFragment = null;
		ContentServer.failing.clear();
		ContentServer.replies.clear();
		ContentServer.start();
	}

	/** Idles the main looper (delayed tasks too) and runs the started download services until done holds. */
	static void until(BooleanSupplier done) {
		Application app = RuntimeEnvironment.getApplication();
		// A 20-second wall-clock limit over all ticks. fail throws an AssertionError that ends the
		// test.
		long end = System.currentTimeMillis() + 20000;
		// A do-while loop, so one tick always runs before done is asked.
		do {
			if (System.currentTimeMillis() > end) fail("timed out");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent service;
			// Robolectric queues service starts without running them, so each queued start is
			// built as a DownloadService and sent its command. The loop also drains starts queued
			// while it runs.
			while ((service = shadowOf(app).getNextStartedService()) != null) {
				Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
			}
			// An interrupt ends the wait at once, without checking done.
			try { Thread.sleep(10); } catch (InterruptedException e) { return; }
		} while (!done.getAsBoolean());
	}

	static AlertDialog dialogShowing() {
		// Only the latest alert counts. An earlier one still showing beneath it is not seen.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** Runs the activity until it starts another one or shows a dialog; returns the started intent or null. */
	static Intent next(Activity activity) {
		final Intent[] started = new Intent[1];
		// The assignment inside the condition keeps the intent that was found. && binds tighter
		// than ||, so a showing ProgressDialog does not stop the run while downloads go on.
		until(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null || dialogShowing() != null && !(dialogShowing() instanceof android.app.ProgressDialog));
		return started[0];
	}

	static WelcomePageActivity launch(Intent intent) {
		return Robolectric.buildActivity(WelcomePageActivity.class, intent).setup().get();
	}

	/** Runs the start on to the hub; this device has no Play services, so their dialog is answered with Cancel. */
	static Intent toMain(WelcomePageActivity welcome) {
		Intent next = next(welcome);
		// No started activity means a dialog stopped the run. The only dialog expected here is the
		// Play services error, and Cancel lets the start continue.
		if (next == null) {
			AlertDialog d = dialogShowing();
			assertEquals(welcome.getString(R.string.error_no_gcm), message(d));
			d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			next = next(welcome);
		}
		// Any other dialog fails the message check above, and a null next would throw here.
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	/** A fresh start from the launcher to the hub. */
	static MainActivity hub() {
		Intent next = toMain(launch(new Intent()));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// One more tick after setup lets the hub's posted work run.
		until(() -> true);
		return main;
	}

	static void wifi(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected wifi network, or no active network at all when on is false.
		shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	static String message(AlertDialog d) {
		return String.valueOf(shadowOf(d).getMessage());
	}
}
