/*
 * Loads one local HTML page from the app's files directory into a JavaScript-enabled WebView,
 * which the page can call back through as "Android". Subclasses change only page(), keeping this
 * WebView setup.
 */
package com.soldezo.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import com.soldezo.R;
import com.soldezo.downloadmanager.utils.StorageUtils;
import com.soldezo.webview.MyJsInterface;
import com.soldezo.webview.MyWebViewClient;

/**
 * Shows the pushed article: the local news_detail.html page with the push's "push_para" as its
 * query ("section=...&cat=...&id=..."). RelatedNewsActivity shows another page the same way.
 */
public class NotifyNewsActivity extends Activity {
	public WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.web_page);
		webView = (WebView) findViewById(R.id.web_page_view);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.addJavascriptInterface(new MyJsInterface(this), "Android");
		webView.setWebViewClient(new MyWebViewClient(this));
		webView.loadUrl("file://" + getFilesDir().toString() + StorageUtils.finalfoldername + page());
	}

	/** The local page and its query. */
	protected String page() {
		// If the extra is missing, Java string joining appends the text "null" as the query.
		return "news_detail.html?" + getIntent().getStringExtra("push_para");
	}
}
