/*
 * Bridge object whose one annotated method lets page scripts read the reader's current fontSize;
 * each call reads the field afresh.
 */
package com.soldezo.ui;

import android.webkit.JavascriptInterface;

/**
 * The page bridge ("singtao"): article pages read the reader's font size from it.
 */
class WebAppInterface {
	private InstantInfoBrowserActivity activity;

	WebAppInterface(InstantInfoBrowserActivity activity) {
		this.activity = activity;
	}

	@JavascriptInterface
	public int getFontSize() {
		return activity.fontSize;
	}
}
