/*
 * A web view that loads one ad page after construction and never navigates away itself. Every url
 * the page tries to open is handed to LorveraBrowserActivity, which is started for a result. The
 * activity calls resume, release and handleBackKey, which wrap the web view's own onResume,
 * destroy and back history.
 */
package com.lorvera.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorvera.android.view.LorveraWebView;

/**
 * The popup's ad page. A link tapped in it opens in the SDK browser (request 62511). The ad server
 * is not rebuilt: the page is a plain one naming the ad code.
 */
class PopupWebView extends LorveraWebView {

  PopupWebView(final Context context, final LorveraPopupActivity activity, final Handler handler,
      final String adCode) {
    super(context);
    setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        final Intent intent = new Intent(activity, LorveraBrowserActivity.class);
        intent.putExtra("lorvera_url_intent_key", url);
        activity.startActivityForResult(intent, 62511);
        // True tells the web view the url was handled, so the ad page stays in place behind the
        // browser.
        return true;
      }
    });
    // Posting defers the load until the handler's looper runs it, after this constructor has
    // returned.
    handler.post(new Runnable() {
      @Override
      public void run() {
        // Null base and history urls leave the page with no origin to resolve relative links
        // against.
        loadDataWithBaseURL(null, "<html><body><p style=\"text-align:center\">AD " + adCode
            + "</p></body></html>", "text/html", "utf-8", null);
      }
    });
  }

  final void resume() {
    onResume();
  }

  final void release() {
    destroy();
  }

  /** Goes back a page and answers false, or answers true when there is none (dismiss). */
  final boolean handleBackKey() {
    if (canGoBack()) {
      goBack();
      return false;
    }
    return true;
  }
}
