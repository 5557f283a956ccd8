/*
 * Drives the app's start from the cover screen to the hub in one run and prints each screen,
 * dialog and page along the way. The loop in start advances time through step, which idles the
 * main looper and runs every started DownloadService. After each step it either follows a newly
 * started activity into MainActivity, or reports a newly shown dialog and presses its negative
 * button. Once the hub is up it prints the menu, the WebView's last URL and that page's heading,
 * then draws the window into a PNG. The field seen holds the last handled dialog, so each dialog
 * is handled once.
 */
package com.soldezo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.soldezo.activities.MainActivity;
import com.soldezo.activities.WelcomePageActivity;
import com.soldezo.definition.MyApp;
import com.soldezo.downloadmanager.services.DownloadService;
import com.soldezo.fragment.WebFragment;
import com.soldezo.stubserver.ContentServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the main program as the launcher does (mvn -q test -Dtest=MainStart): WelcomePageActivity
 * with the stand-in content server up, run until the hub shows its page. Prints the screens,
 * the dialogs and the page the WebView loads; saves the last screen as target/main-start.png.
 * The device has no Play services: their dialog is answered with Cancel, as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainStart {
	/**
	 * ShadowDialog.getLatestDialog keeps returning the same dialog on every pass, so this
	 * reference stops it being printed and clicked again.
	 */
	private Dialog seen;

	@Test
	public void start() throws Exception {
		ContentServer.start();
		Activity screen = Robolectric.buildActivity(WelcomePageActivity.class).setup().get();
		System.out.println("Screen: WelcomePageActivity (cover)");
		// A 60-second wall-clock limit. If the hub never appears, the loop just ends and the cast
		// to MainActivity below throws ClassCastException.
		long end = System.currentTimeMillis() + 60000;
		while (!(screen instanceof MainActivity) && System.currentTimeMillis() < end) {
			step();
			// Any started activity is built as MainActivity with the started intent, so this
			// relies on the cover's first started activity being the hub.
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next != null) {
				System.out.println("Screen: " + next.getComponent().getClassName());
				screen = Robolectric.buildActivity(MainActivity.class, next).setup().get();
				continue;
			}
			Dialog d = ShadowDialog.getLatestDialog();
			// Skips the dialog already handled and any dialog that has been dismissed.
			if (d != null && d != seen && d.isShowing()) {
				seen = d;
				System.out.println("Dialog: " + shadowOf(d).getTitle() + " / "
						+ (d instanceof AlertDialog ? shadowOf((AlertDialog) d).getMessage() : ""));
				// ProgressDialog is a subclass of AlertDialog, so it is excluded first. The
				// download progress is left alone, and only question dialogs are answered with
				// their negative button.
				if (!(d instanceof ProgressDialog) && d instanceof AlertDialog) {
					Button cancel = ((AlertDialog) d).getButton(AlertDialog.BUTTON_NEGATIVE);
					System.out.println("  pressing " + cancel.getText());
					cancel.performClick();
				}
			}
		}
		// Five more ticks, about half a second of looper time plus service runs, before the hub's
		// state is read.
		for (int i = 0; i < 5; i++) step();
		MainActivity main = (MainActivity) screen;
		System.out.println("Left menu: " + MyApp.getInstance().leftSectionNameList);
		String page = shadowOf(((WebFragment) main.webFragment).webView).getLastLoadedUrl();
		System.out.println("WebView page: " + page);
		String html = new String(java.nio.file.Files.readAllBytes(new File(page.substring(7).replaceFirst("\\?.*", "")).toPath()), "UTF-8");
		// (?s) lets .* cross newlines. Because the leading .* is greedy, the whole text is
		// replaced by the content of the last h1. Without an h1 the text comes back unchanged.
		System.out.println("  its heading: " + html.replaceFirst("(?s).*<h1>(.*?)</h1>.*", "$1"));
		System.out.println("Offline logo: " + (main.offlineLogo.getVisibility() == View.VISIBLE ? "shown" : "hidden"));

		View decor = main.getWindow().getDecorView();
		// The decor view was laid out by setup, so its size gives the bitmap's size. A zero width
		// or height would make createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/main-start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Last screen saved: " + png.getAbsolutePath());
	}

	/**
	 * One tick: 100 ms of main-looper time, including delayed tasks that fall due in it, then
	 * every queued service start run as a DownloadService.
	 */
	private void step() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent service;
		while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			// Every queued start is treated as a DownloadService command, with flags 0 and start
			// id 1. The loop also drains starts that are queued while it runs.
			Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
		}
		// idleFor advances only the looper's clock, so this real pause gives work on other threads
		// time to progress between ticks.
		Thread.sleep(10);
	}
}
