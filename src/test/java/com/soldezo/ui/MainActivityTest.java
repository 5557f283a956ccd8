/*
 * Checks MainActivity's start-up download of the daily and instant feeds, its use of cached
 * copies, and the question it asks first when auto download is on. The tests find what was fetched
 * through OlderTestSupport.requested. They wait for the loading progress bar to go GONE, which
 * marks the end of the downloads. Cached feeds are written straight into the app's cache folder
 * under the hash of their URL, with a chosen age. ContentServer.failing makes chosen paths fail,
 * so only the cache can supply the data.
 */
package com.soldezo.ui;

import static com.soldezo.ui.OlderTestSupport.DAILY;
import static com.soldezo.ui.OlderTestSupport.INSTANT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.soldezo.stubserver.ContentServer;
import com.soldezo.utility.GlobalApp;
import com.soldezo.utility.NetUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends OlderTestSupport {

	@Test
	public void downloadsBothFeedsAndRefreshesTheShownTab() throws Exception {
		MainActivity main = OlderTestSupport.main();
		GlobalApp app = (GlobalApp) main.getApplication();
		FirstActivity first = (FirstActivity) main.getCurrentActivity();
		assertTrue(OlderTestSupport.requested("iphone.news.example/xml/iphoneDailynews.xml"));
		assertTrue(OlderTestSupport.requested("iphone.news.example/xml/iphoneInstantnews.xml"));
		assertEquals(3, ((List) app.dailyNews.get("a")).size());
		assertEquals(6, ((List) app.instantNews.get("a")).size());
		assertEquals("要聞港聞 第1則", first.titleView.getText().toString());
		assertEquals(6, first.instantAdapter.getCount());
		// The flags show that the shown home tab has been refreshed, while the daily and instant
		// tabs still wait for theirs.
		assertFalse(app.firstNeedsRefresh);
		assertTrue(app.dailyNeedsRefresh);
		assertTrue(app.instantNeedsRefresh);
	}

	@Test
	public void usesTheFeedsCachedWithinADayAndKeepsThemWhenADownloadFails() throws Exception {
		GlobalApp app = OlderTestSupport.app();
		// The daily copy is fresh (age 0) and the instant copy is two days old, so only the daily
		// one is within a day. Both downloads are then made to fail.
		cache(app, DAILY, NetUtil.fetchText(DAILY), 0);
		cache(app, INSTANT, NetUtil.fetchText(INSTANT), 2 * app.getDayMillis());
		ContentServer.failing.add("iphone.news.example/xml/iphoneDailynews.xml");
		ContentServer.failing.add("iphone.news.example/xml/iphoneInstantnews.xml");

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Right after setup the fresh daily cache is already loaded, while the stale instant copy
		// was not used.
		assertNotNull(app.dailyNews.get("a"));
		assertNull(app.instantNews);
		View progress = main.findViewById(com.soldezo.R.id.loading_progressbar);
		OlderTestSupport.waitFor(() -> progress.getVisibility() == View.GONE);
		assertEquals(3, ((List) app.dailyNews.get("a")).size());
		// The failed downloads leave the cached daily feed in place and load nothing for instant.
		assertNull(app.instantNews);
	}

	@Test
	public void asksBeforeDownloadingWhenAutoDownloadIsOn() throws Exception {
		GlobalApp app = OlderTestSupport.app();
		app.setAutoDownloadContent("yes");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("預載模式已啓動", shadowOf(dialog).getTitle().toString());
		// Gives any background download time to start, so the next assert proves nothing was
		// fetched before the dialog was answered.
		Thread.sleep(300);
		assertFalse(OlderTestSupport.requested("iphone.news.example/xml/iphoneDailynews.xml"));

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		OlderTestSupport.idle(0);
		View progress = main.findViewById(com.soldezo.R.id.loading_progressbar);
		OlderTestSupport.waitFor(() -> progress.getVisibility() == View.GONE);
		assertTrue(OlderTestSupport.requested("iphone.news.example/xml/iphoneDailynews.xml"));
		assertEquals(3, ((List) app.dailyNews.get("a")).size());
	}

	/**
	 * Writes content as UTF-8 into the cache folder, named by url.hashCode(), which must match the
	 * name the reading side looks up. The file's modification time is then set back by age
	 * milliseconds.
	 */
	private static void cache(GlobalApp app, String url, String content, long age) throws Exception {
		File file = new File(app.getCacheDir(), String.valueOf(url.hashCode()));
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(content.getBytes("UTF-8"));
		}
		file.setLastModified(System.currentTimeMillis() - age);
	}
}
