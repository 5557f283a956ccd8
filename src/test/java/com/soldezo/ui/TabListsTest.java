/*
 * Tests the daily and instant news tabs, which share one flow on a two-page ViewFlipper. Tapping a
 * section row on the first list either opens a reader activity for that category or flips to page
 * 1, where a second list shows the section's articles. Tapping an article starts the reader with
 * the category name and the article position as extras. A pull on a list reloads the feed, and the
 * test waits until GlobalApp's news Hashtable is replaced. Then back() and the tab's select method
 * return the flipper to page 0. Positions given to performItemClick include the list's header
 * views, so every click adds the header count.
 */
package com.soldezo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.soldezo.R;
import com.soldezo.customization.PullToRefreshListView;
import com.soldezo.model.Article;
import com.soldezo.utility.GlobalApp;

import java.util.Hashtable;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabListsTest extends OlderTestSupport {

	@Test
	public void dailySectionsOpenTheirCategoryAndArticlesAndAPullReloads() throws Exception {
		DailyActivity daily = (DailyActivity) OlderTestSupport.tab(1);
		GlobalApp app = daily.globalApp;
		ViewFlipper flipper = (ViewFlipper) daily.findViewById(R.id.daily_flipper);
		int header = daily.firstList.getHeaderViewsCount();

		// Row 1 below the headers starts InfoBrowserActivity for category "a" at position 0.
		daily.firstList.performItemClick(null, header + 1, 0);
		Intent reader = shadowOf(daily).getNextStartedActivity();
		assertEquals(InfoBrowserActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals("a", reader.getStringExtra("catname"));
		assertEquals(0, reader.getIntExtra("position", -1));

		// Row 4 flips to page 1 and stores 3 as the selected index, one below the row's position.
		daily.firstList.performItemClick(null, header + 4, 0);
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals(3, daily.dailySelectedIndex);
		assertEquals("財經 第1則", ((Article) daily.articleAdapter.getItem(0)).getTitle());
		// Row 1 on the second list gives position 1, while row 1 on the first list gave position
		// 0.
		daily.secondList.performItemClick(null, daily.secondList.getHeaderViewsCount() + 1, 0);
		reader = shadowOf(daily).getNextStartedActivity();
		assertEquals("d", reader.getStringExtra("catname"));
		assertEquals(1, reader.getIntExtra("position", -1));

		// The old table is kept so the wait can compare references; the reload must install a new
		// Hashtable rather than refill the old one.
		Hashtable before = app.dailyNews;
		pull(daily.secondList);
		OlderTestSupport.waitFor(() -> app.dailyNews != before);
		// The reload must have fetched the daily feed path.
		assertTrue(OlderTestSupport.requested("iphone.news.example/xml/iphoneDailynews.xml"));
		// After the reload, the activity's cachedSections must be the very table GlobalApp now
		// holds.
		assertSame(app.dailyNews, daily.cachedSections);
		assertEquals(0, daily.refreshingList);
		// The header text must be back to the pull prompt, so the list has left its refreshing
		// state.
		assertEquals(daily.getString(R.string.ptr_pull_to_refresh), ((TextView) daily.secondList.findViewById(R.id.text)).getText().toString());

		OlderTestSupport.back(daily);
		// back() alone is not asserted to flip the page; selectDailyTab(0) must leave page 0
		// showing.
		daily.selectDailyTab(0);
		assertEquals(0, flipper.getDisplayedChild());
	}

	@Test
	public void instantSectionsOpenTheirCategoryAndItemsAndAPullReloads() throws Exception {
		InstantActivity instant = (InstantActivity) OlderTestSupport.tab(2);
		GlobalApp app = instant.globalApp;
		ViewFlipper flipper = (ViewFlipper) instant.findViewById(R.id.instant_flipper);
		int header = instant.firstList.getHeaderViewsCount();
		// The section adapter must hold exactly 24 rows.
		assertEquals(7 + 5 + 6 * 2, instant.sectionAdapter.getCount());

		// In this tab, row 6 flips to page 1 and stores index 3.
		instant.firstList.performItemClick(null, header + 6, 0);
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals(3, instant.instantSelectedIndex);
		// Page 1 lists every article that GlobalApp holds under "b".
		assertEquals(((List) app.instantNews.get("b")).size(), instant.listAdapter.getCount());
		instant.secondList.performItemClick(null, instant.secondList.getHeaderViewsCount(), 0);
		Intent reader = shadowOf(instant).getNextStartedActivity();
		assertEquals(InstantInfoBrowserActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals("b", reader.getStringExtra("catname"));
		assertEquals(0, reader.getIntExtra("position", -1));

		Hashtable before = app.instantNews;
		// Here the pull is on the first list, while the daily test pulls the second.
		pull(instant.firstList);
		OlderTestSupport.waitFor(() -> app.instantNews != before);
		assertTrue(OlderTestSupport.requested("iphone.news.example/xml/iphoneInstantnews.xml"));
		// Unlike the daily tab, this only requires the activity's table to differ from the old
		// one, not to be GlobalApp's new one.
		assertNotSame(before, instant.articlesByCategory);
		assertEquals(0, instant.refreshingList);

		OlderTestSupport.back(instant);
		instant.selectInstantTab(0);
		assertEquals(0, flipper.getDisplayedChild());
	}

	/** Pulls the list down from its top far enough and lets go. */
	private static void pull(PullToRefreshListView list) {
		// Down at y 10, moves to y 200 and y 400, then up at y 400: a 390-pixel drag with event
		// times 50 ms apart, all sharing one down time.
		long now = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 50, 200, 0));
		list.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 50, 400, 0));
		list.onTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 50, 400, 0));
	}
}
