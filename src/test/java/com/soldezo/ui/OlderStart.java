/*
 * Walks through the app's start as a user would and prints what each screen shows. SplashActivity
 * gets 3.5 s of main-looper time, and the Intent it starts builds MainActivity. The test then
 * prints MainActivity's first dialog, its tab labels and the feed requests. Each tab is tapped in
 * the order 1, 2, 3, 0, so the walk ends on the home tab, where a headline tap opens
 * InfoBrowserActivity. The final window is drawn into a PNG, which needs the NATIVE graphics mode
 * to hold real pixels.
 */
package com.soldezo.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TextView;

import com.soldezo.R;
import com.soldezo.stubserver.ContentServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The older version's start: SplashActivity, then the tab reader with its feeds from the stand-in
 * server. Prints the screens, dialogs and texts the user sees; saves the last screen to
 * target/older-start.png. Run with: mvn -q test -Dtest=OlderStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OlderStart extends OlderTestSupport {

	@Test
	public void start() throws Exception {
		app();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		System.out.println("Screen: SplashActivity (cover fades in and out)");
		// The splash's timed work runs on the main looper, so 3500 ms of idle must cover it before
		// the next started Intent is read.
		idle(3500);
		Intent next = shadowOf(splash).getNextStartedActivity();
		System.out.println("Screen: " + next.getComponent().getShortClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Only an open dialog is printed; when none was shown the lookup returns null.
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
		}
		TabHost host = (TabHost) main.findViewById(android.R.id.tabhost);
		System.out.println("Tabs: " + texts(host.getTabWidget(), new StringBuilder()));
		View progress = main.findViewById(R.id.loading_progressbar);
		// Waits until the progress bar is no longer VISIBLE (GONE or INVISIBLE), so the downloads
		// are over before the request log is printed.
		waitFor(() -> progress.getVisibility() != View.VISIBLE);
		System.out.println("Feeds downloaded: " + ContentServer.requests);
		// The home tab 0 comes last, so getCurrentActivity below returns the FirstActivity.
		for (int tab : new int[] {1, 2, 3, 0}) {
			host.getTabWidget().getChildTabViewAt(tab).performClick();
			idle(500);
			Activity page = main.getCurrentActivity();
			System.out.println("Tab " + tab + " tapped: " + page.getClass().getSimpleName());
			System.out.println("  sees: " + texts(page.getWindow().getDecorView(), new StringBuilder()));
		}
		FirstActivity first = (FirstActivity) main.getCurrentActivity();
		first.findViewById(R.id.daily_image).performClick();
		Intent open = shadowOf(first).getNextStartedActivity();
		InfoBrowserActivity reader = Robolectric.buildActivity(InfoBrowserActivity.class, open).setup().get();
		System.out.println("Screen: InfoBrowserActivity (headline tapped), toast: " + ShadowToast.getTextOfLatestToast());
		System.out.println("  page: " + shadowOf((WebView) ((ViewGroup) reader.findViewById(R.id.infoweb_viewpager)).getChildAt(0)).getLastLoadedUrl());
		// Finishing the reader leaves MainActivity as the screen whose window gets saved.
		reader.finish();
		System.out.println("Screen: back to the home tab");
		save(main, "target/older-start.png");
	}

	/**
	 * Collects, depth first, the text of every visible non-empty TextView under view as "[text] "
	 * pieces. A hidden view skips its whole subtree, so hidden pages and panels add nothing.
	 */
	private static StringBuilder texts(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append('[').append(((TextView) view).getText()).append("] ");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts(group.getChildAt(i), out);
			}
		}
		return out;
	}

	private static void save(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out width and height, so the window must have
		// been laid out before saving.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File(name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Last screen saved: " + file.getAbsolutePath());
	}
}
