package com.soldezo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TextView;

import com.soldezo.stubserver.ContentServer;
import com.soldezo.ui.FirstActivity;
import com.soldezo.ui.InfoBrowserActivity;
import com.soldezo.ui.MainActivity;
import com.soldezo.ui.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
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
public class OlderStart {

	@Test
	public void start() throws Exception {
		ContentServer.start();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		System.out.println("Screen: SplashActivity (cover fades in and out)");
		idle(3500);
		Intent next = shadowOf(splash).getNextStartedActivity();
		System.out.println("Screen: " + next.getComponent().getShortClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
		}
		TabHost host = (TabHost) main.findViewById(android.R.id.tabhost);
		StringBuilder tabs = new StringBuilder();
		for (String tag : TAGS) {
			tabs.append('[').append(shadowOf(shadowOf(host).getSpecByTag(tag)).getIndicatorLabel()).append("] ");
		}
		System.out.println("Tabs: " + tabs);
		showTab(main, 0);
		View progress = main.findViewById(R.id.loading_progressbar);
		for (int i = 0; i < 100 && progress.getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(100);
			idle(100);
		}
		System.out.println("Feeds downloaded: " + ContentServer.requests);
		for (int tab : new int[] {1, 2, 3, 0}) {
			Activity page = showTab(main, tab);
			System.out.println("Tab " + tab + ": " + page.getClass().getSimpleName());
			System.out.println("  sees: " + texts(page.getWindow().getDecorView(), new StringBuilder()));
		}
		FirstActivity first = (FirstActivity) shown.get();
		first.findViewById(R.id.daily_image).performClick();
		Intent open = shadowOf(first).getNextStartedActivity();
		InfoBrowserActivity reader = Robolectric.buildActivity(InfoBrowserActivity.class, open).setup().get();
		System.out.println("Screen: InfoBrowserActivity (headline tapped), toast: " + ShadowToast.getTextOfLatestToast());
		System.out.println("  page: " + shadowOf((WebView) ((ViewGroup) reader.findViewById(R.id.infoweb_viewpager)).getChildAt(0)).getLastLoadedUrl());
		reader.finish();
		System.out.println("Screen: back to the home tab");
		save(main, "target/older-start.png");
	}

	private static final String[] TAGS = {"first", "daily", "instant", "setting"};
	private ActivityController<? extends Activity> shown;

	/** Shows a tab's page in the tab host's content, as the tab host's activity manager does. */
	private Activity showTab(MainActivity main, int tab) {
		if (shown != null) {
			shown.pause();
		}
		main.selectTab(tab);
		TabHost host = (TabHost) main.findViewById(android.R.id.tabhost);
		Intent intent = shadowOf(shadowOf(host).getSpecByTag(TAGS[tab])).getContentAsIntent();
		shown = Robolectric.buildActivity(activityClass(intent), intent).create().start().postCreate(null).resume();
		ViewGroup content = (ViewGroup) main.findViewById(android.R.id.tabcontent);
		content.removeAllViews();
		content.addView(shown.get().getWindow().getDecorView());
		shadowOf(main).setCurrentActivity(shown.get());
		idle(500);
		return shown.get();
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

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
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File(name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Last screen saved: " + file.getAbsolutePath());
	}
}
