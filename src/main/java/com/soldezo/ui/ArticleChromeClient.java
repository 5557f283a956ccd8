/*
 * Ties the reader's progress visibility to the WebView's load progress.
 */
package com.soldezo.ui;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows the reader's progress bar while an article page loads.
 */
class ArticleChromeClient extends WebChromeClient {
	private BaseActivity activity;

	ArticleChromeClient(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int progress) {
		// Progress runs from 0 to 100; any value below 100 shows the bar and 100 hides it.
		activity.setProgressVisibility(progress < 100 ? View.VISIBLE : View.GONE);
	}
}
