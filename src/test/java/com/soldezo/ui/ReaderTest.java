/*
 * Checks the two article readers, opened directly with a category and position on feeds parsed by
 * appWithFeeds rather than downloaded by MainActivity. InfoBrowserActivity pages through the daily
 * category, showing a toast with page and count. Its menu grid shares, mails and changes the font
 * size. InstantInfoBrowserActivity opens on its instant item and mails it. This class doesn't
 * extend OlderTestSupport, so the tab-host shadows from its @Config are not applied here.
 */
package com.soldezo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.soldezo.R;
import com.soldezo.utility.GlobalApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

	@Test
	public void dailyReaderPagesSharesMailsAndSizesTheTextWithinItsLimits() throws Exception {
		GlobalApp app = OlderTestSupport.appWithFeeds();
		// 30 is above the allowed sizes; opening the reader must bring it back to 19.
		app.setFontSize(30);
		InfoBrowserActivity reader = Robolectric.buildActivity(InfoBrowserActivity.class,
				new Intent().putExtra("catname", "a").putExtra("position", 0)).setup().get();
		assertEquals("第 1 頁 / 共 3 頁", ShadowToast.getTextOfLatestToast());
		assertEquals(19, app.getFontSize());
		assertEquals(0, reader.currentArticleIndex);
		assertEquals("http://iphone.news.example/news/daily/a1.html", shadowOf(reader.webView).getLastLoadedUrl());

		reader.articlePager.setCurrentItem(1);
		OlderTestSupport.idle(500);
		assertEquals(1, reader.currentArticleIndex);
		assertEquals("第 2 頁 / 共 3 頁", ShadowToast.getTextOfLatestToast());

		GridView menu = (GridView) reader.menuView.findViewById(R.id.menu_gridView);
		// Menu positions: 0 shares, 1 mails, 2 enlarges and 3 shrinks the text.
		menu.performItemClick(null, 0, 0);
		assertEquals("已分享到 Facebook", ShadowToast.getTextOfLatestToast());
		menu.performItemClick(null, 1, 0);
		// The started Intent wraps the mail, and its EXTRA_INTENT carries the send Intent whose
		// extras are checked.
		Intent mail = shadowOf(reader).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("要聞港聞 第2則", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("要聞港聞新聞 2 摘要\n\n閱讀全文:  http://iphone.news.example/news/daily/a2.html"));

		// Five enlargements from 19 would reach 24 but stop at 22, and the WebView must get the
		// same size.
		for (int i = 0; i < 5; i++) {
			menu.performItemClick(null, 2, 0);
		}
		assertEquals(22, app.getFontSize());
		assertEquals(22, reader.webView.getSettings().getDefaultFontSize());
		// Ten shrinks from 22 would reach 12 but stop at 16, the lowest size.
		for (int i = 0; i < 10; i++) {
			menu.performItemClick(null, 3, 0);
		}
		assertEquals(16, app.getFontSize());
	}

	@Test
	public void instantReaderOpensOnItsItemAndMailsIt() throws Exception {
		OlderTestSupport.appWithFeeds();
		InstantInfoBrowserActivity reader = Robolectric.buildActivity(InstantInfoBrowserActivity.class,
				new Intent().putExtra("catname", "a").putExtra("position", 2)).setup().get();
		assertEquals(2, reader.currentIndex);
		assertEquals("第 3 頁 / 共 6 頁", ShadowToast.getTextOfLatestToast());
		assertEquals("http://iphone.news.example/news/instant/a3.html", shadowOf(reader.webView).getLastLoadedUrl());

		GridView menu = (GridView) reader.menuView.findViewById(R.id.menu_gridView);
		menu.performItemClick(null, 1, 0);
		Intent mail = shadowOf(reader).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("即時香港 3", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("香港即時新聞 3。\n\n閱讀全文:  http://iphone.news.example/news/instant/a3.html"));
		menu.performItemClick(null, 3, 0);
		// After a shrink, the WebView's default font size must equal the reader's own fontSize
		// field.
		assertEquals(reader.fontSize, reader.webView.getSettings().getDefaultFontSize());
	}
}
