/*
 * Checks the taps on the home tab page. The headline image must start InfoBrowserActivity on
 * category "a" at position 0, and an instant-list row must start InstantInfoBrowserActivity at
 * that row's position. A second test taps the category strips and checks that MainActivity
 * switches to DailyActivity or InstantActivity, already showing the chosen category. Both tests
 * start from OlderTestSupport, which brings up MainActivity with both feeds downloaded.
 */
package com.soldezo.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.soldezo.model.Article;
import com.soldezo.utility.GlobalApp;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest extends OlderTestSupport {

	@Test
	public void headlineOpensTheDailyReaderAndTheNewestInstantItemsOpenTheirs() throws Exception {
		FirstActivity first = (FirstActivity) OlderTestSupport.tab(0);
		assertEquals("要聞港聞 第1則", first.titleView.getText().toString());

		first.headerImage.performClick();
		Intent reader = shadowOf(first).getNextStartedActivity();
		assertEquals(InfoBrowserActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals("a", reader.getStringExtra("catname"));
		assertEquals(0, reader.getIntExtra("position", -1));

		ListView list = first.instantList;
		assertEquals(6, first.instantAdapter.getCount());
		// Row positions count the list's header views, so adding getHeaderViewsCount lands on the
		// third data row. The expected position 2 shows that the reader gets the data index, not
		// the list index.
		list.performItemClick(null, list.getHeaderViewsCount() + 2, 0);
		reader = shadowOf(first).getNextStartedActivity();
		assertEquals(InstantInfoBrowserActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals(2, reader.getIntExtra("position", -1));
	}

	@Test
	public void categoryStripsSwitchToTheirTabOnTheChosenCategory() throws Exception {
		MainActivity main = OlderTestSupport.main();
		GlobalApp app = (GlobalApp) main.getApplication();
		FirstActivity first = (FirstActivity) main.getCurrentActivity();

		((View) first.dailyTabViews.get(3)).performClick();
		DailyActivity daily = (DailyActivity) main.getCurrentActivity();
		// Child 0 of the flipper holds the category list (firstList) and child 1 the chosen
		// category's articles, so the strip tap must go straight to child 1.
		assertEquals(1, ((ViewFlipper) daily.findViewById(com.soldezo.R.id.daily_flipper)).getDisplayedChild());
		assertEquals("財經 第1則", ((Article) daily.articleAdapter.getItem(0)).getTitle());

		((View) first.instantTabViews.get(4)).performClick();
		InstantActivity instant = (InstantActivity) main.getCurrentActivity();
		assertEquals(4, instant.instantSelectedIndex);
		// Strip 4 shows instant category "e" here, so the adapter's first item must be the same
		// object as the first entry under "e" in app.instantNews.
		assertEquals(((List) app.instantNews.get("e")).get(0), instant.listAdapter.getItem(0));
	}
}
