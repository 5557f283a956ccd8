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
 * Shows a related story: the local page "pageType" for the story "id" of "target".
 */
public class RelatedNewsActivity extends Activity {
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
		webView.loadUrl("file://" + getFilesDir().toString() + StorageUtils.finalfoldername
				+ getIntent().getStringExtra("pageType") + "?target=" + getIntent().getStringExtra("target")
				+ "&id=" + getIntent().getStringExtra("id"));
	}
}
