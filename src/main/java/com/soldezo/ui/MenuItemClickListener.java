/*
 * Item listener for either reader's popup menu. The constructor used fills one field, and every
 * step picks that reader's fields by testing which field is non-null. The popup is dismissed
 * before any action, so it closes even when the action does nothing.
 */
package com.soldezo.ui;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;

import com.soldezo.model.ShareContent;

/**
 * A reader's menu (the daily or the instant reader): 0 shares on Facebook (signing in first), 1
 * mails the article, 2 and 3 make the text bigger or smaller within the reader's limits.
 */
class MenuItemClickListener implements AdapterView.OnItemClickListener {
	private InfoBrowserActivity daily;
	private InstantInfoBrowserActivity instant;

	MenuItemClickListener(InfoBrowserActivity activity) {
		this.daily = activity;
	}

	MenuItemClickListener(InstantInfoBrowserActivity activity) {
		this.instant = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		BaseActivity activity = daily != null ? daily : instant;
		(daily != null ? daily.menuPopup : instant.menuPopup).dismiss();
		if (position == 0) {
			if (activity.facebook.isSessionValid()) {
				activity.shareToFeed();
			} else {
				// Without a valid session the share waits on a permission request instead of
				// posting.
				activity.requestFacebookPermissions();
			}
		} else if (position == 1) {
			ShareContent content = activity.getMenuModel();
			// A null model sends no mail.
			if (content != null) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				// The message/rfc822 type limits the chooser to mail apps.
				intent.setType("message/rfc822");
				intent.putExtra(Intent.EXTRA_SUBJECT, content.getTitle());
				intent.putExtra(Intent.EXTRA_TEXT, content.getDescription());
				activity.startActivity(Intent.createChooser(intent, "電子郵件"));
			}
		} else if (position == 2 || position == 3) {
			// Example: the daily reader at 16 with limits 12 to 20 and item 2 gives 17, which is
			// saved and applied; at 20, item 2 gives 21, which is out of range, so nothing
			// changes.
			int size = (daily != null ? daily.fontSize : instant.fontSize) + (position == 2 ? 1 : -1);
			if (daily != null && size >= daily.minFontSize && size <= daily.maxFontSize) {
				daily.fontSize = size;
				applyFontSize(daily.articlePager, size);
			} else if (instant != null && size >= instant.smallFontSize && size <= instant.largeFontSize) {
				instant.fontSize = size;
				applyFontSize(instant.viewPager, size);
			}
		}
	}

	/** Saves the size and shows every open page at it. */
	private void applyFontSize(ViewGroup pager, int fontSize) {
		(daily != null ? daily : instant).globalApp.setFontSize(fontSize);
		// Only the pager's current children that are WebViews get the size; other child views are
		// skipped.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i) instanceof WebView) {
				((WebView) pager.getChildAt(i)).getSettings().setDefaultFontSize(fontSize);
			}
		}
	}
}
