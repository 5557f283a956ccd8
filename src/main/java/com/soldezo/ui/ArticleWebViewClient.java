/*
 * Handles page navigation and load completion for article web views.
 */
package com.soldezo.ui;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps links of an article page in its web view and hides the progress bar once it has loaded.
 */
class ArticleWebViewClient extends WebViewClient {
	private BaseActivity activity;

	ArticleWebViewClient(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning false lets the WebView load the link itself instead of handing it to another
		// app.
		return false;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		activity.setProgressVisibility(View.GONE);
	}
}
