/*
 * Tests the start sequence from WelcomePageActivity to the hub and its push registration. Each
 * test resets state with Run.fresh and clears the server's request log. It then shapes the start
 * through preferences, wifi, storage stats, failing paths or replaced server replies, and walks it
 * with Run.toMain or Run.next. Assertions read the request log, files under the files dir and
 * SharedPreferences. serveConf rewrites the served config to fake other app versions.
 */
package com.soldezo.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.view.View;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.soldezo.R;
import com.soldezo.definition.Constant;
import com.soldezo.definition.MyApp;
import com.soldezo.downloadmanager.services.DownloadService;
import com.soldezo.downloadmanager.services.IDownloadService;
import com.soldezo.downloadmanager.utils.StorageUtils;
import com.soldezo.stubserver.ContentServer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** Jobs 1-5 of the main program: from WelcomePageActivity to the hub, and its push registration. */
@RunWith(RobolectricTestRunner.class)
public class WelcomePageActivityTest {
	private static final String CONF = "feeds.example/sys_conf/global_conf.json";
	/**
	 * The start unpacks its pages and data into this directory's ST folder.
	 */
	private final File files = RuntimeEnvironment.getApplication().getFilesDir();

	@Before
	public void setUp() throws Exception {
		Run.fresh();
		ContentServer.requests.clear();
	}

	private List<String> requests() {
		// A copy taken under the list's own lock, so the caller can iterate it while requests keep
		// being logged.
		synchronized (ContentServer.requests) { return new ArrayList<String>(ContentServer.requests); }
	}

	private void serveConf(String version, int forceUpdate) throws Exception {
		String conf = new String(Files.readAllBytes(new File(ContentServer.ROOT, CONF).toPath()), StandardCharsets.UTF_8);
		// Plain text replacement: the server's file must contain exactly "appVer_an": "1.0.0" and
		// "forceUpdate": 0, otherwise nothing changes and the file is served as it is.
		conf = conf.replace("\"appVer_an\": \"1.0.0\"", "\"appVer_an\": \"" + version + "\"")
				.replace("\"forceUpdate\": 0", "\"forceUpdate\": " + forceUpdate);
		// replies overrides the server's answer for this path.
		ContentServer.replies.put(CONF, conf.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void configIsFetchedSavedAndFillsSectionsAndMenu() {
		Run.toMain(Run.launch(new Intent()));
		assertTrue(new File(files, "ST/sys_conf/global_conf.json").isFile());
		MyApp app = MyApp.getInstance();
		assertEquals(Arrays.asList("ST_instant", "ST_daily"), app.sectionIDList);
		assertEquals("ST_instant", app.configStartPostition);
		assertEquals("f", app.sectionMap.get("ST_instant").catList.get(1).id);
		// The menu lists the two configured sections followed by three fixed entries.
		assertEquals(Arrays.asList("Instant", "Daily", "Videos", "Settings", "Terms of use"), app.leftSectionNameList);
	}

	@Test
	public void failedConfigFetchShowsRetryAndRetryGoesOn() {
		ContentServer.failing.add(CONF);
		WelcomePageActivity welcome = Run.launch(new Intent());
		assertNull(Run.next(welcome));
		AlertDialog d = Run.dialogShowing();
		assertEquals(welcome.getString(R.string.fail_getJSON), Run.message(d));
		// Three GETs of the config before the alert shows.
		assertEquals(3, Collections.frequency(requests(), "GET " + CONF));
		ContentServer.failing.clear();
		// With the server healed, the positive button retries and the start reaches the hub.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Run.toMain(welcome);
	}

	@Test
	public void offlineReadyWithoutNetworkStartsFromTheSavedCopy() throws Exception {
		Run.toMain(Run.launch(new Intent()));
		// The first start saved the config to files. fresh clears memory but not files or
		// preferences, so the second start can use the saved copy.
		Run.fresh();
		Run.prefs("offlineModeStatus").edit().putBoolean("offlineModeOn", true).putBoolean("offlineModeReady", true).commit();
		Run.wifi(false);
		ContentServer.requests.clear();
		WelcomePageActivity welcome = Run.launch(new Intent());
		assertNull(Run.next(welcome));
		assertEquals(welcome.getString(R.string.offline_wifi_warn), Run.message(Run.dialogShowing()));
		// Without a network, the positive answer carries the start on from the saved copy.
		Run.dialogShowing().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Run.toMain(welcome);
		assertEquals(Arrays.asList("ST_instant", "ST_daily"), MyApp.getInstance().sectionIDList);
		// Not a single request: the whole second start ran from saved files.
		assertEquals(Collections.emptyList(), requests());
	}

	@Test
	public void newerVersionAsksToUpdateAndForcedUpdateOffersOnlyTheStore() throws Exception {
		serveConf("1.0.9", 0);
		WelcomePageActivity welcome = Run.launch(new Intent());
		assertNull(Run.next(welcome));
		AlertDialog d = Run.dialogShowing();
		// The message ends with the served version in brackets.
		assertTrue(Run.message(d), Run.message(d).endsWith("(new version 1.0.9)"));
		// The negative answer declines the update, and the start goes on to the hub.
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Run.toMain(welcome);

		// an older version on the server is no update (an earlier part smaller, a later one larger, a longer string)
		Run.fresh();
		// Run.toMain fails if any dialog other than the Play services error appears, so reaching
		// the hub proves no update was offered.
		serveConf("0.10.0", 0);
		Run.toMain(Run.launch(new Intent()));

		Run.fresh();
		// "2.0" is newer despite having fewer parts, and forceUpdate 1 hides the negative button,
		// leaving the store as the only way on.
		serveConf("2.0", 1);
		welcome = Run.launch(new Intent());
		assertNull(Run.next(welcome));
		d = Run.dialogShowing();
		assertEquals(View.GONE, d.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent store = Run.next(welcome);
		assertEquals("market://details?id=com.soldezo", store.getDataString());
		// The cover finishes after opening the store, so the start does not continue.
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void offlineModeWithoutWifiAsksAndBackToOnlineTurnsItOff() {
		// Offline mode on with no network set. The start warns, and the negative answer turns
		// offline mode off and continues online.
		Run.prefs("offlineModeStatus").edit().putBoolean("offlineModeOn", true).commit();
		WelcomePageActivity welcome = Run.launch(new Intent());
		assertNull(Run.next(welcome));
		AlertDialog d = Run.dialogShowing();
		assertEquals(welcome.getString(R.string.offline_wifi_warn), Run.message(d));
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Run.toMain(welcome);
		assertFalse(Run.prefs("offlineModeStatus").getBoolean("offlineModeOn", true));
	}

	@Test
	public void offlineModeNotReadyChecksStorageThenDownloadsTheChosenCategories() {
		Run.prefs("offlineModeStatus").edit().putBoolean("offlineModeOn", true)
				.putStringSet("checkedCat", Collections.singleton("ST_daily_c")).commit();
		Run.wifi(true);
		// 1000 blocks of free space is too little. The message must contain the threshold in MB
		// and the 3MB figure.
		ShadowStatFs.registerStats(files, 1000, 1000, 1000);
		WelcomePageActivity welcome = Run.launch(new Intent());
		assertNull(Run.next(welcome));
		AlertDialog d = Run.dialogShowing();
		assertEquals("Not enough storage", shadowOf(d).getTitle().toString());
		assertTrue(Run.message(d), Run.message(d).contains(StorageUtils.LOW_STORAGE_THRESHOLD_IN_MB + "MB") && Run.message(d).contains(" 3MB"));
		// Here the positive answer ends the cover, so the wait is for it to finish.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Run.until(() -> welcome.isFinishing());

		// With 100000 blocks the check passes. The chosen category ST_daily_c is downloaded with
		// its pictures, and offline mode is marked ready.
		ShadowStatFs.registerStats(files, 100000, 100000, 100000);
		Run.toMain(Run.launch(new Intent()));
		assertTrue(new File(files, "ST/json/ST_daily/20261216/c.json").isFile());
		assertTrue(new File(files, "ST/news_pic/ST_daily/20261216/2002.txt").isFile());
		assertTrue(Run.prefs("offlineModeStatus").getBoolean("offlineModeReady", false));
	}

	@Test
	public void autoCleanRemovesOldDailyFoldersAndImageStamps() throws Exception {
		File daily = new File(files, "ST/json/ST_daily");
		new File(daily, "20261210").mkdirs();
		new File(daily, "20261214").mkdirs();
		new File(files, "ST/news_pic/ST_daily/20261210").mkdirs();
		new File(files, "ST/news_pic/ST_daily/20261215").mkdirs();
		// The folders are named in the same form as the value under key "0" in daily_config.json.
		// The checks show the older folder of each pair removed and the newer one kept.
		Files.write(new File(daily, "daily_config.json").toPath(), "{\"0\":\"20261216\"}".getBytes());
		// The daily section's img_ stamp must be dropped along with the pictures.
		Run.prefs("globalCfg").edit().putLong("img_ST_daily_a", 1).commit();
		Run.toMain(Run.launch(new Intent()));
		assertFalse(new File(daily, "20261210").exists());
		assertTrue(new File(daily, "20261214").exists());
		// pictures keep the same cutoff as the json folders
		assertFalse(new File(files, "ST/news_pic/ST_daily/20261210").exists());
		assertTrue(new File(files, "ST/news_pic/ST_daily/20261215").exists());
		assertFalse(Run.prefs("globalCfg").contains("img_ST_daily_a"));
	}

	@Test
	public void newerZipsAreDownloadedUnzippedAndStampedSoTheNextStartFetchesNone() throws Exception {
		WelcomePageActivity welcome = Run.launch(new Intent());
		Run.toMain(welcome);
		// The cover's progress dialog stands at 100 once every download is done.
		assertEquals(100, welcome.dialog.getProgress());
		List<String> zips = new ArrayList<String>();
		for (String r : requests()) if (r.endsWith(".zip")) zips.add(r);
		// A first start with no stamps fetches five zips.
		assertEquals(5, zips.size());
		assertTrue(new File(files, "ST/news_list.html").isFile());
		assertTrue(new File(files, "ST/json/ST_instant/a.json").isFile());
		// Each stamp is the version number from its zip's name, stored as a long: anVer_ST for the
		// pages, <section>_<cat> for each category.
		assertEquals(202612160600L, Run.prefs("globalCfg").getLong("anVer_ST", 0));
		assertEquals(202612160600L, Run.prefs("globalCfg").getLong("ST_daily_a", 0));

		Run.fresh();
		ContentServer.requests.clear();
		Run.toMain(Run.launch(new Intent()));
		// Second start: every stored stamp matches, so no zip is requested.
		for (String r : requests()) assertFalse(r, r.endsWith(".zip"));

		// one service keeps a screen's tasks: a bound client adds before any start, and a start adding the same url fetches it once
		String zip = "feeds.example/updates/2026/12/16/ST_daily_c_202612160600.zip";
		// activity_name becomes the action of the broadcast the service sends for this screen, and
		// the wait below listens for "screen".
		Intent bind = new Intent(Constant.intentName).putExtra("activity_name", "screen");
		DownloadService service = Robolectric.buildService(DownloadService.class, bind).create().get();
		// Goes through the AIDL stub, as a bound screen would.
		IDownloadService.Stub.asInterface(service.onBind(bind)).addTask("http://" + zip);
		service.onStart(new Intent(bind).putExtra("type", 6).putExtra("url", "http://" + zip), 1);
		Run.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(i -> "screen".equals(i.getAction())));
		// A single GET: the task added twice was fetched once.
		assertEquals(1, Collections.frequency(requests(), "GET " + zip));
	}

	@Test
	public void failedDownloadShowsRetryAndRetryResumes() {
		String zip = "feeds.example/updates/2026/12/16/ST_daily_a_202612160600.zip";
		// One failing category zip stops the start on the download alert, whose negative button is
		// labelled to close the app.
		ContentServer.failing.add(zip);
		WelcomePageActivity welcome = Run.launch(new Intent());
		assertNull(Run.next(welcome));
		AlertDialog d = Run.dialogShowing();
		assertEquals(welcome.getString(R.string.error_download_fail), Run.message(d));
		assertEquals(welcome.getString(R.string.close_app), d.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		ContentServer.failing.clear();
		// The positive button retries, and the retried download then writes that category's json.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Run.toMain(welcome);
		assertTrue(new File(files, "ST/json/ST_daily/20261216/a.json").isFile());
	}

	@Test
	public void withPlayServicesTheStartRegistersForPushOncePerVersion() throws Exception {
		// the Google certificate the served Play services library accepts for a system app
		Field certificate = Class.forName("com.google.android.gms.common.zzn").getDeclaredField("zzc");
		Method bytes = Class.forName("com.google.android.gms.common.zzl").getDeclaredMethod("zzf");
		certificate.setAccessible(true);
		bytes.setAccessible(true);
		// Both packages are installed as enabled system apps with the library's version code and
		// that certificate, so the start finds Play services available.
		for (String name : new String[] { "com.google.android.gms", "com.android.vending" }) {
			PackageInfo app = new PackageInfo();
			app.packageName = name;
			app.versionCode = GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_VERSION_CODE;
			app.signatures = new Signature[] { new Signature((byte[]) bytes.invoke(certificate.get(null))) };
			app.applicationInfo = new ApplicationInfo();
			app.applicationInfo.packageName = name;
			app.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
			app.applicationInfo.enabled = true;
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
		}
		Run.toMain(Run.launch(new Intent()));
		// Registration finishes in the background. The id lands in the MainActivity preferences
		// when it is done.
		Run.until(() -> Run.prefs("MainActivity").contains("registration_id"));
		String sent = ContentServer.queries.stream().filter(q -> q.startsWith("feeds.example/push/")).findFirst().get();
		// The register query must carry the URL-encoded token (its colons as %3A), the device and
		// OS version, the app name and the app version.
		assertTrue(sent, sent.matches("feeds.example/push/register.php\\?regid=100200300%3Acom.soldezo%3A[-0-9a-f]+&device=.+&os_ver=.+&appname=st&app_ver=1.0.0"));
		// appVersion records the version code that registration ran for.
		assertEquals(1, Run.prefs("MainActivity").getInt("appVersion", 0));

		Run.fresh();
		ContentServer.requests.clear();
		Run.toMain(Run.launch(new Intent()));
		Run.until(() -> true);
		// No POST request on the second start, with the stored id and version already in place.
		assertFalse(requests().toString().contains("POST"));
	}
}
