/*
 * Exposes one getter to page scripts.
 */
package com.soldezo.ui;

import android.webkit.JavascriptInterface;

/**
 * The page bridge ("singtao"): article pages read the reader's font size from it.
 */
class ArticleJsInterface {
	private InfoBrowserActivity activity;

	ArticleJsInterface(InfoBrowserActivity activity) {
		this.activity = activity;
	}

	/**
	 * The annotation is what lets page scripts call it; fontSize is read fresh on each call.
	 */
	@JavascriptInterface
	public int getFontSize() {
		return activity.fontSize;
	}
}
