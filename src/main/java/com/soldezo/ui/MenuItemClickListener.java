package com.soldezo.ui;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;

import com.soldezo.model.ShareContent;

/**
 * The daily reader's menu: 0 shares on Facebook (signing in first), 1 mails the article, 2 and 3
 * make the text bigger or smaller within the reader's limits.
 */
class MenuItemClickListener implements AdapterView.OnItemClickListener {
	private InfoBrowserActivity activity;

	MenuItemClickListener(InfoBrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.menuPopup.dismiss();
		if (position == 0) {
			if (activity.facebook.isSessionValid()) {
				activity.shareToFeed();
			} else {
				activity.requestFacebookPermissions();
			}
		} else if (position == 1) {
			ShareContent content = activity.getMenuModel();
			if (content != null) {
				activity.startActivity(mailIntent(content));
			}
		} else if (position == 2 && activity.fontSize < activity.maxFontSize) {
			activity.fontSize++;
			applyFontSize(activity, activity.articlePager, activity.fontSize);
		} else if (position == 3 && activity.fontSize > activity.minFontSize) {
			activity.fontSize--;
			applyFontSize(activity, activity.articlePager, activity.fontSize);
		}
	}

	static Intent mailIntent(ShareContent content) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_SUBJECT, content.getTitle());
		intent.putExtra(Intent.EXTRA_TEXT, content.getDescription());
		return Intent.createChooser(intent, "電子郵件");
	}

	/** Saves the size and shows every open page at it. */
	static void applyFontSize(BaseActivity activity, android.view.ViewGroup pager, int fontSize) {
		activity.globalApp.setFontSize(fontSize);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i) instanceof WebView) {
				((WebView) pager.getChildAt(i)).getSettings().setDefaultFontSize(fontSize);
			}
		}
	}
}
