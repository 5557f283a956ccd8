/*
 * Shows the loading bar, then starts the page load in whatever web view the caller passes.
 */
package com.soldezo.data;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

/**
 * Loads an article page into a reader's web view, showing the reader's progress bar meanwhile.
 */
public class ContentLoader {
	private Activity activity;

	public ContentLoader(Activity activity) {
		this.activity = activity;
	}

	public void load(WebView view, String link) {
		// The bar is looked up in the activity on each call; load only makes it visible.
		activity.findViewById(com.soldezo.R.id.loading_progressbar).setVisibility(View.VISIBLE);
		view.loadUrl(link);
	}
}
