/*
 * Checks the com.lorvera ad views: the banner on the home tab and the popup activity. A tapped ad
 * link is taken over by the ad's WebViewClient and opened in LorveraBrowserActivity. That
 * browser's BACK key first steps back through page history and then finishes with result code
 * 65874, and LorveraManager tracks which activity is resumed. The popup test drives three ways to
 * close: its own button, the browser's result coming back, and BACK in landscape. Views are found
 * by their place in each content tree, so a changed layout order breaks these lookups.
 */
package com.soldezo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lorvera.android.activity.LorveraBrowserActivity;
import com.lorvera.android.activity.LorveraPopupActivity;
import com.lorvera.android.bean.LorveraBean;
import com.lorvera.android.manager.LorveraManager;
import com.soldezo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OlderSdkTest extends OlderTestSupport {
	/**
	 * The link target both ads carry; the banner's HTML must contain it as an anchor, and every
	 * overriding call uses it.
	 */
	private static final String LANDING = "http://click.adserver.example/landing.html";

	@Test
	public void bannerTapOpensTheAdInTheSdkBrowserWhereBackGoesBackThenCloses() throws Exception {
		FirstActivity first = (FirstActivity) OlderTestSupport.tab(0);
		WebView ad = (WebView) ((ViewGroup) ((ViewGroup) first.findViewById(R.id.banner_layout_5)).getChildAt(0)).getChildAt(0);
		assertTrue(shadowOf(ad).getLastLoadDataWithBaseURL().data.contains("<a href=\"" + LANDING + "\">"));
		// A true result means the client handled the link instead of letting the WebView load it,
		// which is why an activity start must follow.
		assertTrue(shadowOf(ad).getWebViewClient().shouldOverrideUrlLoading(ad, LANDING));
		Intent open = shadowOf(first).getNextStartedActivity();
		assertEquals(LorveraBrowserActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getBooleanExtra("lorvera_in_app_banner_key", false));

		ActivityController<LorveraBrowserActivity> controller = Robolectric.buildActivity(LorveraBrowserActivity.class, open).setup();
		LorveraBrowserActivity browser = controller.get();
		WebView page = (WebView) ((ViewGroup) content(browser)).getChildAt(0);
		assertEquals(LANDING, shadowOf(page).getLastLoadedUrl());
		assertSame(browser, LorveraManager.getInstance(browser).getResumedActivity());
		// Two history entries give goBack something to do, so the first BACK must call goBack once
		// and leave the browser open. The second BACK must then finish it.
		shadowOf(page).pushEntryToHistory(LANDING);
		shadowOf(page).pushEntryToHistory(LANDING + "?next");
		OlderTestSupport.back(browser);
		assertEquals(1, shadowOf(page).getGoBackInvocations());
		assertFalse(browser.isFinishing());
		OlderTestSupport.back(browser);
		assertTrue(browser.isFinishing());
		assertEquals(65874, shadowOf(browser).getResultCode());

		// Tearing the browser down must clear the manager's resumed activity and must also hide
		// and destroy the page's WebView.
		controller.pause().stop().destroy();
		assertNull(LorveraManager.getInstance(browser).getResumedActivity());
		assertEquals(View.GONE, page.getVisibility());
		assertTrue(shadowOf(page).wasDestroyCalled());
	}

	@Test
	public void popupShowsItsAdAndClosesOnItsButtonOrTheBrowsersResult() throws Exception {
		LorveraBean bean = new LorveraBean();
		bean.pitchId = "7";
		Intent intent = new Intent().putExtra("lorvera_popup_ad_code_key", "POPUP_CODE").putExtra("lorvera_popup_lorvera_bean_key", bean);
		LorveraPopupActivity popup = Robolectric.buildActivity(LorveraPopupActivity.class, intent).setup().get();
		// Runs posted main-looper work so the popup's content tree and ad are in place before they
		// are read.
		OlderTestSupport.idle(0);
		ViewGroup root = (ViewGroup) content(popup);
		WebView ad = (WebView) root.getChildAt(0);
		assertTrue(shadowOf(ad).getLastLoadDataWithBaseURL().data.contains("AD POPUP_CODE"));
		((ViewGroup) root.getChildAt(1)).getChildAt(0).performClick();
		OlderTestSupport.idle(500);
		assertTrue(popup.isFinishing());

		popup = Robolectric.buildActivity(LorveraPopupActivity.class, intent).setup().get();
		OlderTestSupport.idle(0);
		ad = (WebView) ((ViewGroup) content(popup)).getChildAt(0);
		assertTrue(shadowOf(ad).getWebViewClient().shouldOverrideUrlLoading(ad, LANDING));
		// The popup starts the browser for a result, so it stays open until that result is fed
		// back.
		Intent open = shadowOf(popup).getNextStartedActivityForResult().intent;
		assertEquals(LANDING, open.getStringExtra("lorvera_url_intent_key"));
		LorveraBrowserActivity browser = Robolectric.buildActivity(LorveraBrowserActivity.class, open).setup().get();
		((ViewGroup) ((ViewGroup) content(browser)).getChildAt(1)).getChildAt(1).performClick();
		assertTrue(browser.isFinishing());
		assertFalse(popup.isFinishing());
		// Hands the browser's result code back to the popup as the platform would on return. After
		// 500 ms of idle the popup must have finished itself.
		shadowOf(popup).receiveResult(open, shadowOf(browser).getResultCode(), null);
		OlderTestSupport.idle(500);
		assertTrue(popup.isFinishing());

		// The "+land" qualifier builds the next popup with landscape resources, and BACK alone
		// must close it there.
		RuntimeEnvironment.setQualifiers("+land");
		popup = Robolectric.buildActivity(LorveraPopupActivity.class, intent).setup().get();
		OlderTestSupport.back(popup);
		assertTrue(popup.isFinishing());
	}

	/** The view the activity set as its content. */
	private static View content(Activity activity) {
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}
}
