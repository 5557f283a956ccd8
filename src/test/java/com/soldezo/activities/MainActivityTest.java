/*
 * Tests the hub, MainActivity, after a full start, with each test beginning from the state
 * Run.fresh resets. Most tests get a running hub from Run.hub and drive it in one of three ways:
 * clicking the left menu, calling the page bridge MyJsInterface directly, or dispatching touches.
 * Run.until then idles the looper and runs the download services before the checks. The checks
 * read the WebView's last URL, dialogs, SharedPreferences and files under the files dir's ST
 * folder. page and local build the URLs being compared, and pull fakes a pull-to-refresh gesture
 * on the page container.
 */
package com.soldezo.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.soldezo.R;
import com.soldezo.definition.Constant;
import com.soldezo.definition.MyApp;
import com.soldezo.fragment.Setting;
import com.soldezo.fragment.Terms;
import com.soldezo.fragment.WebFragment;
import com.soldezo.gcm.JobIntentNotificationService;
import com.soldezo.stubserver.ContentServer;
import com.soldezo.webview.MyJsInterface;
import com.soldezo.webview.MyWebViewClient;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

/** Jobs 6-8 of the main program: the hub, its page and the category refresh; its settings, page bridge and push notification. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Before
	public void setUp() throws Exception {
		// Static singletons and server settings survive between tests in one JVM, so they are
		// reset here before each test.
		Run.fresh();
	}

	private static String page(MainActivity main) {
		// Robolectric's WebView shadow records each load without rendering, so the last URL is how
		// the tests see which page is shown.
		return shadowOf(((WebFragment) main.webFragment).webView).getLastLoadedUrl();
	}

	private static String local(MainActivity main, String page) {
		return "file://" + main.getFilesDir() + "/ST/" + page;
	}

	/** Pulls the page down past the header's height and lets go. */
	private static void pull(MainActivity main) {
		View container = ((WebFragment) main.webFragment).refreshContainer;
		// All events share one down time and event time. Only the action and the y coordinate
		// change.
		long t = SystemClock.uptimeMillis();
		container.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 0, 0));
		// Down at y 0, moves to 20, 50, 90 and 100, then up at 100: a 100-pixel downward drag from
		// the top of the page.
		for (int y : new int[] { 20, 50, 90, 100 }) {
			container.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		container.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	@Test
	public void hubShowsTheFirstSectionsLocalPageWithTheJsInterface() {
		// Run.hub leaves the hub on the first section of the config with its category a, which is
		// the page checked below.
		MainActivity main = Run.hub();
		WebView web = ((WebFragment) main.webFragment).webView;
		assertEquals(local(main, "news_list.html?section=ST_instant&cat=a"), page(main));
		assertTrue(new java.io.File(main.getFilesDir(), "ST/news_list.html").isFile());
		assertTrue(shadowOf(web).getJavascriptInterface("Android") instanceof MyJsInterface);
		assertTrue(shadowOf(web).getWebViewClient() instanceof MyWebViewClient);
		assertSame(main, Constant.mainActivity);
		assertSame(main.webFragment, Constant.staticFragment);
		// its banner carries the ad code of the list page's section and category
		Run.until(() -> ((WebFragment) main.webFragment).bannerContainer.getChildCount() > 0);
		assertTrue(ContentServer.queries.toString().contains("adcode=singtao_android_realtime_list_hongkong_dynamic"));
	}

	@Test
	public void leftMenuOpensItsEntries() {
		MainActivity main = Run.hub();
		// Positions follow leftSectionNameList: 0 Instant, 1 Daily, 2 Videos, 3 Settings, 4 Terms
		// of use. The clicked view is null, and the listener gets the position and id.
		main.drawerList.performItemClick(null, 1, 1);
		// until with a condition that is already true runs exactly one tick, because its body runs
		// before the condition is tested.
		Run.until(() -> true);
		assertEquals(local(main, "news_list.html?section=ST_daily&cat=a"), page(main));
		main.drawerList.performItemClick(null, 2, 2);
		Run.until(() -> true);
		assertEquals(local(main, "video_list.html?section=ST_video"), page(main));
		main.drawerList.performItemClick(null, 3, 3);
		Run.until(() -> true);
		// Settings and Terms replace the content frame with their own fragments instead of loading
		// a page into the hub's WebView.
		assertTrue(main.getFragmentManager().findFragmentById(R.id.content_frame) instanceof Setting);
		main.drawerList.performItemClick(null, 4, 4);
		Run.until(() -> true);
		assertTrue(main.getFragmentManager().findFragmentById(R.id.content_frame) instanceof Terms);
		WebView terms = (WebView) main.findViewById(R.id.terms_webview);
		assertEquals(local(main, "terms_of_use.html"), shadowOf(terms).getLastLoadedUrl());
	}

	@Test
	public void pushedArticleOpensOverTheHub() {
		// push_para carries the article's query string, which reappears on the news_detail.html
		// URL checked below.
		Intent launch = new Intent().putExtra("push_para", "section=ST_instant&cat=a&id=1002");
		Intent next = Run.toMain(Run.launch(launch));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// The hub itself starts NotifyNewsActivity when its start intent carries a push, so the
		// article opens over the hub.
		Intent article = shadowOf(main).getNextStartedActivity();
		assertEquals(NotifyNewsActivity.class.getName(), article.getComponent().getClassName());
		NotifyNewsActivity notify = Robolectric.buildActivity(NotifyNewsActivity.class, article).setup().get();
		assertEquals(local(main, "news_detail.html?section=ST_instant&cat=a&id=1002"),
				shadowOf(notify.webView).getLastLoadedUrl());

		// with the hub running, a pushed article skips the cover
		WelcomePageActivity cover = Run.launch(new Intent().putExtra("push_para", "id=1003"));
		// Here the hub built above is still alive, and the cover only forwards the article and
		// finishes.
		assertEquals(NotifyNewsActivity.class.getName(), shadowOf(cover).getNextStartedActivity().getComponent().getClassName());
		assertTrue(cover.isFinishing());
	}

	@Test
	public void pushBroadcastEndsInANotificationOnTheChannelWhoseTapOpensTheArticle() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The c2dm RECEIVE action with the app's package as category reaches the app's push
		// receiver. The message extra is JSON carrying the text and push_para.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.soldezo")
				.putExtra("message", "{\"msg\":\"Typhoon signal 8\",\"push_para\":\"section=ST_instant&cat=a&id=1002\"}");
		app.sendBroadcast(push);
		// Broadcasts are delivered on the main looper, so it must be idled before the job appears
		// in the scheduler.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(JobIntentNotificationService.class.getName(),
				app.getSystemService(JobScheduler.class).getAllPendingJobs().get(0).getService().getClassName());
		// Robolectric's job scheduler keeps the job without running it: the service does the pushed work as the job would
		Method work = JobIntentNotificationService.class.getDeclaredMethod("onHandleWork", Intent.class);
		// onHandleWork is not public, so it is reached by reflection.
		work.setAccessible(true);
		work.invoke(Robolectric.setupService(JobIntentNotificationService.class), push);

		NotificationManager notifications = app.getSystemService(NotificationManager.class);
		Notification shown = shadowOf(notifications).getAllNotifications().get(0);
		// From Android 8 on, a notification posted to a channel that was never created is not
		// shown, so the channel must exist.
		assertNotNull(notifications.getNotificationChannel(shown.getChannelId()));
		assertEquals("Typhoon signal 8", shown.extras.getString(Notification.EXTRA_TEXT));
		// the tap starts the cover with the article, which the hub opens (pushedArticleOpensOverTheHub)
		assertTrue(shown.contentIntent.isImmutable());
		// isImmutable reflects FLAG_IMMUTABLE, which Android 12 and later require on every
		// PendingIntent.
		Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(WelcomePageActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("section=ST_instant&cat=a&id=1002", tap.getStringExtra("push_para"));
	}

	@Test
	public void pullingAListPageFetchesANewerCategoryZipOrJustRefreshes() {
		MainActivity main = Run.hub();
		// Cleared after the start so the checks below see only the requests made by the pull.
		ContentServer.requests.clear();
		// the WebView had the pull's down, and the pull cancels it there (its bounds set: Robolectric lays out no WebView)
		WebView web = ((WebFragment) main.webFragment).webView;
		// Without bounds the WebView is 0 by 0, so the touch at x 100 would miss it and it would
		// never get the down.
		web.setRight(320);
		web.setBottom(300);
		ArrayList<Integer> touches = new ArrayList<Integer>();
		web.setOnTouchListener((v, e) -> touches.add(e.getActionMasked()));
		pull(main);
		// 0 is ACTION_DOWN and 3 is ACTION_CANCEL. The WebView saw the down, then the container
		// took over the moves and cancelled the touch there.
		assertEquals("[0, 3]", touches.toString());
		// A pull first fetches the version file. The extra tick lets the reply be handled.
		Run.until(() -> ContentServer.requests.contains("GET feeds.example/sys_conf/vc_ST.json"));
		Run.until(() -> true);
		// After the start the stored stamp already equals the served version, so no zip is fetched
		// and the same list page is reloaded.
		assertFalse(ContentServer.requests.toString().contains(".zip"));
		assertEquals(local(main, "news_list.html?section=ST_instant&cat=a"), page(main));

		// A stamp of 1 is older than the served version, so this pull has to download the category
		// zip.
		Run.prefs("globalCfg").edit().putLong("ST_instant_a", 1).commit();
		pull(main);
		// The download shows a ProgressDialog. Waiting until it is gone waits for the download and
		// unzip to end.
		Run.until(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		Dialog progress = ShadowDialog.getLatestDialog();
		Run.until(() -> !progress.isShowing());
		// The key <section>_<cat> now holds the version number taken from the zip's name,
		// ST_instant_a_<version>.zip.
		assertEquals(202612160600L, Run.prefs("globalCfg").getLong("ST_instant_a", 0));
		assertTrue(ContentServer.requests.contains("GET feeds.example/updates/2026/12/16/ST_instant_a_202612160600.zip"));
		assertEquals(local(main, "news_list.html?section=ST_instant&cat=a"), page(main));

		// a drag before the WebView's first page is no pull
		com.soldezo.view.PullRefreshContainerView blank = new com.soldezo.view.PullRefreshContainerView(main);
		blank.setWebView(new WebView(main));
		// Only has to not throw: a move with no down, on a WebView that has loaded nothing, must
		// not start a pull.
		blank.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, 50, 0));
	}

	@Test
	public void failedCategoryDownloadShowsTheConnectionAlert() {
		MainActivity main = Run.hub();
		// Stamp 1 forces a download, and the failing entry makes the server refuse that zip.
		Run.prefs("globalCfg").edit().putLong("ST_instant_a", 1).commit();
		ContentServer.failing.add("feeds.example/updates/2026/12/16/ST_instant_a_202612160600.zip");
		pull(main);
		// The ProgressDialog is also an AlertDialog and shows first, so the wait is for the alert
		// that follows it.
		Run.until(() -> Run.dialogShowing() != null && !(Run.dialogShowing() instanceof android.app.ProgressDialog));
		AlertDialog d = Run.dialogShowing();
		assertEquals(main.getString(R.string.error_download_fail), Run.message(d));
		// The server is healed before the positive button is pressed, so the retried download
		// succeeds and stores the new stamp.
		ContentServer.failing.clear();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Run.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(202612160600L, Run.prefs("globalCfg").getLong("ST_instant_a", 0));
	}

	@Test
	public void playVideoOpensThePlayerAndTheLogoShowsOfflineMode() {
		// Offline mode is on and ready, and wifi is up, so the start reaches the hub without
		// asking and the hub shows the offline logo.
		Run.prefs("offlineModeStatus").edit().putBoolean("offlineModeOn", true).putBoolean("offlineModeReady", true).commit();
		Run.wifi(true);
		MainActivity main = Run.hub();
		MyJsInterface js = (MyJsInterface) shadowOf(((WebFragment) main.webFragment).webView).getJavascriptInterface("Android");
		js.openVideoFromAndroid("http://feeds.example/video/clip1.mp4");
		Intent video = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("http://feeds.example/video/clip1.mp4", video.getDataString());
		assertEquals("video/*", video.getType());

		assertEquals(View.VISIBLE, main.offlineLogo.getVisibility());
		main.drawerList.performItemClick(null, 3, 3);
		Run.until(() -> true);
		// With offline mode on, the toggle asks for confirmation, and the positive answer turns
		// the mode off and hides the logo.
		main.findViewById(R.id.togglebutton).performClick();
		Run.dialogShowing().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Run.until(() -> true);
		assertEquals(View.GONE, main.offlineLogo.getVisibility());
	}

	@Test
	public void galleryTearsDownTheBannerAndTheHubMakesItAgain() {
		// The controller is kept, not just the activity, so the hub's lifecycle can be driven by
		// hand below.
		ActivityController<MainActivity> hub = Robolectric.buildActivity(MainActivity.class, Run.toMain(Run.launch(new Intent()))).setup();
		WebFragment page = (WebFragment) hub.get().webFragment;
		Run.until(() -> page.bannerContainer.getChildCount() > 0);
		((MyJsInterface) shadowOf(page.webView).getJavascriptInterface("Android")).showGallery("%5B%5D");
		// %5B%5D above is a URL-encoded empty JSON array, so the gallery opens with no images. The
		// hub goes to the background before the gallery is created, and its banner must be gone by
		// then.
		hub.pause().stop();
		Robolectric.buildActivity(ImageGalleryActivity.class, shadowOf(hub.get()).getNextStartedActivity()).setup();
		assertEquals(0, page.bannerContainer.getChildCount());
		// Back in the foreground, the hub must add a banner again.
		hub.restart().resume();
		Run.until(() -> page.bannerContainer.getChildCount() > 0);
	}

	@Test
	public void settingsOpenTheTutorialShowTheVersionClearTheCacheAndKeepAutoClean() throws Exception {
		MainActivity main = Run.hub();
		// Fake cached content for a daily category: a picture folder holding a 1 MiB file, an
		// empty json folder, and an image stamp in globalCfg.
		File pics = new File(main.getFilesDir(), "ST/news_pic/ST_daily/20261210"), json = new File(main.getFilesDir(), "ST/json/ST_daily/20261210");
		pics.mkdirs();
		json.mkdirs();
		// 1024 * 1024 zero bytes, which the Settings page shows as 1.00MB.
		Files.write(new File(pics, "1.jpg").toPath(), new byte[1024 * 1024]);
		Run.prefs("globalCfg").edit().putLong("img_ST_daily_a", 1).commit();
		main.drawerList.performItemClick(null, 3, 3);
		Run.until(() -> true);
		ArrayList<View> labels = new ArrayList<View>();
		// findViewsWithText appends every match to labels, so a total of four means each label was
		// found.
		for (int label : new int[] { R.string.setting_tutorial, R.string.offline_mode, R.string.auto_clean, R.string.setting_version_no }) {
			main.findViewById(R.id.content_frame).findViewsWithText(labels, main.getString(label), View.FIND_VIEWS_WITH_TEXT);
		}
		assertEquals(4, labels.size());
		assertEquals("1.0.0", ((TextView) main.findViewById(R.id.version_no)).getText().toString());

		main.findViewById(R.id.btn_read_tutorial).performClick();
		Tutorial tutorial = Robolectric.buildActivity(Tutorial.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals(2, ((ViewPager) tutorial.findViewById(R.id.tutorial_pager)).getAdapter().getCount());

		TextView size = (TextView) main.findViewById(R.id.btn_clear_cache_title);
		assertEquals("Clear cache(1.00MB)", size.getText().toString());
		// Clearing deletes both folders, shows the recomputed size of 0.00MB and drops the img_
		// stamp for that category.
		main.findViewById(R.id.btn_clear_cache).performClick();
		assertEquals("Clear cache(0.00MB)", size.getText().toString());
		assertFalse(pics.exists() || json.exists());
		assertFalse(Run.prefs("globalCfg").contains("img_ST_daily_a"));

		// Auto clean defaults to on, so one click stores false.
		main.findViewById(R.id.toggle_auto_clean).performClick();
		assertFalse(Run.prefs("globalCfg").getBoolean("auto_clean", true));
		// Reopening Settings builds the page anew, so the toggle's state has to come from the
		// stored preference.
		main.drawerList.performItemClick(null, 3, 3);
		Run.until(() -> true);
		assertFalse(((ToggleButton) main.findViewById(R.id.toggle_auto_clean)).isChecked());

		// with the offline row hidden by the config, auto clean still stores its state
		MyApp.getInstance().enableOfflineMode = "0";
		// The flag above is set straight on the app singleton, so this new Settings page reads it
		// without a new config.
		main.drawerList.performItemClick(null, 3, 3);
		Run.until(() -> true);
		assertEquals(View.GONE, main.findViewById(R.id.setting_offline).getVisibility());
		main.findViewById(R.id.toggle_auto_clean).performClick();
		// The click turns auto clean back on, both in the preference and in MyApp's
		// enableAutoClean as "1".
		assertTrue(Run.prefs("globalCfg").getBoolean("auto_clean", false));
		assertEquals("1", MyApp.getInstance().enableAutoClean);
	}

	@Test
	public void offlineChooserSavesTheCategoriesWarnsOnNoneAndTheRestartDownloadsThem() {
		MainActivity main = Run.hub();
		main.drawerList.performItemClick(null, 3, 3);
		Run.until(() -> true);
		// Offline mode is off, so the toggle opens the category chooser.
		main.findViewById(R.id.togglebutton).performClick();
		AlertDialog chooser = Run.dialogShowing();
		ExpandableListView list = (ExpandableListView) chooser.findViewById(R.id.lvExpd);
		// A single group, Daily: the chooser lists only the daily section's categories.
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		assertEquals("Daily", list.getExpandableListAdapter().getGroup(0));
		// Confirming with nothing checked gives the at-least-one warning and leaves offline mode
		// off.
		chooser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Run.until(() -> true);
		AlertDialog warning = Run.dialogShowing();
		assertEquals(main.getString(R.string.offline_toast_atleaseone), Run.message(warning));
		warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Run.until(() -> true);
		assertFalse(Run.prefs("offlineModeStatus").getBoolean("offlineModeOn", true));

		// After the warning, the chooser is shown again.
		chooser = Run.dialogShowing();
		list = (ExpandableListView) chooser.findViewById(R.id.lvExpd);
		list.expandGroup(0);
		// With group 0 expanded, flat position 0 is the group header and 1 its first child, so
		// position 2 is the second child. The saved set shows that this child is category c.
		list.performItemClick(null, 2, 1);
		chooser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Run.until(() -> true);
		// The chooser's positive button leads to a confirmation, and its positive button saves the
		// choice and turns offline mode on.
		Run.dialogShowing().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Run.until(() -> true);
		assertTrue(Run.prefs("offlineModeStatus").getBoolean("offlineModeOn", false));
		assertEquals(Collections.singleton("ST_daily_c"), Run.prefs("offlineModeStatus").getStringSet("checkedCat", null));

		Run.wifi(true);
		ShadowStatFs.registerStats(main.getFilesDir(), 100000, 100000, 100000);
		// With wifi and enough free blocks, the restart that the hub started runs through the
		// cover again and downloads the chosen category.
		Run.toMain(Run.launch(shadowOf(main).getNextStartedActivity()));
		assertTrue(new File(main.getFilesDir(), "ST/json/ST_daily/20261216/c.json").isFile());
	}

	@Test
	public void pageBridgeOpensRelatedNewsSharesBookmarksAndCloses() throws Exception {
		MainActivity main = Run.hub();
		WebView web = ((WebFragment) main.webFragment).webView;
		MyJsInterface js = (MyJsInterface) shadowOf(web).getJavascriptInterface("Android");
		// loadRelatedNews starts RelatedNewsActivity flagged currentPage. The section becomes the
		// target parameter on its URL.
		js.loadRelatedNews("ST_instant", "news_detail.html", "1003");
		Intent related = shadowOf(main).getNextStartedActivity();
		assertTrue(related.getBooleanExtra("currentPage", false));
		RelatedNewsActivity page = Robolectric.buildActivity(RelatedNewsActivity.class, related).setup().get();
		assertEquals(local(main, "news_detail.html?target=ST_instant&id=1003"), shadowOf(page.webView).getLastLoadedUrl());

		// url*!*title*!*digest, from the bridge and from an appfunc link; an empty or missing digest is left out
		for (String digest : new String[] { "*!*Opens%20today", "*!*", "" }) {
			// The share string is URL-encoded parts joined by *!*: %3A%2F%2F decodes to :// and
			// %20 to a space.
			String share = "http%3A%2F%2Ffeeds.example%2Fa%2F1002*!*New%20tram" + digest;
			js.shareInfo(share);
			assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "appfunc://share=" + share));
			// Two choosers are queued, one from the bridge call and one from the link, and both
			// must carry the same text.
			for (int i = 0; i < 2; i++) {
				Intent chooser = shadowOf(main).getNextStartedActivity();
				assertEquals(main.getString(R.string.share_to), chooser.getStringExtra(Intent.EXTRA_TITLE));
				// digest.length() < 4 picks the two cases without a digest: "*!*" has three
				// characters and "" none. Only "*!*Opens%20today" adds the digest, followed by an
				// ellipsis.
				assertEquals("New tram\n\n" + (digest.length() < 4 ? "" : "Opens today...\n\n") + "Link: http://feeds.example/a/1002",
						((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
			}
		}

		File marks = new File(main.getFilesDir(), "ST/json/newsBookmark");
		// The json paths are URL-encoded. The checks below show that entry 0 of a.json is article
		// 1002 and entry 0 of top.json is article 1001.
		js.addToBookmark("json%2FST_instant%2Fa.json", "0", "ST_instant", "a");
		js.addToBookmark("json%2FST_instant%2Ftop.json", "0", "ST_instant", "top");
		assertTrue(new File(marks, "ST_instant/1002.json").isFile());
		// Removing deletes the article's file and its entry in bookmark_list.json, leaving only
		// 1001 under ST_instant.
		js.removeFromBookmark("1002", "ST_instant");
		JSONArray list = new JSONObject(new String(Files.readAllBytes(new File(marks, "bookmark_list.json").toPath()))).getJSONArray("ST_instant");
		assertEquals(1, list.length());
		assertEquals("1001", list.getJSONObject(0).getString("news_id"));
		assertFalse(new File(marks, "ST_instant/1002.json").exists());
		assertEquals("top", new JSONObject(new String(Files.readAllBytes(new File(marks, "ST_instant/1001.json").toPath()))).getString("cat"));

		// closeWindow finishes the hub.
		js.closeWindow("");
		assertTrue(main.isFinishing());
	}
}
