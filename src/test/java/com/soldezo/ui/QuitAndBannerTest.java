/*
 * Checks two behaviours of MainActivity's tabs: how BACK is handled and how the home tab's banner
 * follows tab changes. BACK first closes an open category list in DailyActivity's flipper. Only
 * when nothing is open does it ask about quitting, and it finishes MainActivity only on the
 * positive answer. The banner test checks that leaving the home tab hides the banner, stops its
 * timer and tells LorveraManager which page is in front. Coming back must start a RefreshTask that
 * loads a later ad.
 */
package com.soldezo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.lorvera.android.manager.LorveraManager;
import com.lorvera.android.view.BannerView;
import com.soldezo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class QuitAndBannerTest extends OlderTestSupport {

	@Test
	public void backOnATabAsksBeforeQuittingButFirstLeavesACategoryList() throws Exception {
		MainActivity main = OlderTestSupport.main();
		main.selectTab(1);
		DailyActivity daily = (DailyActivity) main.getCurrentActivity();
		ViewFlipper flipper = (ViewFlipper) daily.findViewById(R.id.daily_flipper);
		// The fifth data row past the headers opens its category, which flips to child 1.
		daily.firstList.performItemClick(null, daily.firstList.getHeaderViewsCount() + 4, 0);
		assertEquals(1, flipper.getDisplayedChild());

		OlderTestSupport.back(main);
		assertEquals(0, flipper.getDisplayedChild());
		// The first BACK only flips back, so no quit dialog may have been shown yet.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(!main.isFinishing());

		OlderTestSupport.back(main);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("確定要離開嗎？", shadowOf(dialog).getMessage().toString());
		assertTrue(!main.isFinishing() && !daily.isFinishing());
		// The negative answer must leave everything running; a fresh BACK then brings the dialog
		// again for the positive answer.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		OlderTestSupport.idle(0);
		assertTrue(!main.isFinishing());
		OlderTestSupport.back(main);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		OlderTestSupport.idle(0);
		assertTrue(main.isFinishing());
	}

	@Test
	public void tabBannerReloadsOnItsTimerAndTheSdkKnowsTheScreenInFront() throws Exception {
		MainActivity main = OlderTestSupport.main();
		FirstActivity first = (FirstActivity) main.getCurrentActivity();
		LinearLayout bannerLayout = (LinearLayout) first.findViewById(R.id.banner_layout_5);
		WebView ad = (WebView) ((BannerView) bannerLayout.getChildAt(0)).getChildAt(0);
		assertTrue(shadowOf(ad).getLastLoadDataWithBaseURL().data.contains("YOUR_LORVERA_AD_CODE #1"));
		assertSame(first, LorveraManager.getInstance(first).getResumedActivity());
		// Before any tab switch the page holds a FallbackRefreshTask; after returning to the tab
		// it must hold a RefreshTask.
		assertTrue(first.refreshTask instanceof FallbackRefreshTask);

		main.selectTab(3);
		assertEquals(View.GONE, bannerLayout.getVisibility());
		assertNull(first.refreshTimer);
		SettingActivity setting = (SettingActivity) main.getCurrentActivity();
		assertSame(setting, LorveraManager.getInstance(first).getResumedActivity());
		assertEquals(View.GONE, setting.findViewById(R.id.banner_layout_5).getVisibility());
		main.selectTab(0);
		assertEquals(View.VISIBLE, bannerLayout.getVisibility());
		assertEquals(RefreshTask.class, first.refreshTask.getClass());
		// Runs the task as the timer would, after which the ad HTML must carry "#3".
		first.refreshTask.run();
		OlderTestSupport.idle(0);
		assertTrue(shadowOf(ad).getLastLoadDataWithBaseURL().data.contains("#3"));
	}
}
