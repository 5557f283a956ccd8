/*
 * Builds a vertical layout with a JavaScript-enabled web view over a bar that holds a hidden
 * progress spinner and a close button. The close button reports to the callback rather than
 * finishing anything itself. The web view passes page start and finish to the activity as states 1
 * and 0, and setBannerState here shows the spinner only for state 1. release destroys the web
 * view, so the layout can't load pages after it.
 */
package com.lorvera.android.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.lorvera.android.view.BrowserCallback;
import com.lorvera.android.view.LorveraWebView;

/**
 * The SDK browser's screen: a web view on the start url above a bar with a loading indicator and
 * a close button. Pages loading in it set the activity's banner state (1 loading, 0 done).
 */
class LorveraBrowserLayout extends LinearLayout {

  private final LorveraWebView webView;
  private final LinearLayout bar;
  private final ProgressBar progress;

  LorveraBrowserLayout(final Context context, final BrowserCallback callback,
      final LorveraSuperActivity activity, final String url, final int width, final int height) {
    super(context);
    setOrientation(VERTICAL);
    // The whole layout is at least this tall, even when the web view has no content yet.
    setMinimumHeight(height);

    webView = new LorveraWebView(context);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageStarted(final WebView view, final String pageUrl, final Bitmap favicon) {
        activity.setBannerState(1);
      }

      @Override
      public void onPageFinished(final WebView view, final String pageUrl) {
        activity.setBannerState(0);
      }
    });
    // A height of 0 with weight 1 gives the web view all the height the bar's wrap-content height
    // leaves.
    addView(webView, new LinearLayout.LayoutParams(width, 0, 1f));

    bar = new LinearLayout(context);
    progress = new ProgressBar(context);
    // Starts hidden so nothing spins before the first page starts.
    progress.setVisibility(View.GONE);
    bar.addView(progress);
    final Button close = new Button(context);
    close.setText("關閉");
    close.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View view) {
        callback.closeBrowser();
      }
    });
    bar.addView(close);
    addView(bar, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));

    // With a null url no page loads, so the activity gets no banner state and the spinner stays
    // hidden.
    if (url != null) {
      webView.loadUrl(url);
    }
  }

  final void setBannerVisibility(final int visibility) {
    // Takes a View visibility constant and applies it to the whole bar, close button included.
    bar.setVisibility(visibility);
  }

  final void setBannerState(final int state) {
    // Any state other than 1, including the 0 sent on page finish, hides the spinner.
    progress.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
  }

  /** Goes back a page and answers false, or answers true when there is none (close the browser). */
  final boolean handleBackKey() {
    if (webView.canGoBack()) {
      webView.goBack();
      return false;
    }
    return true;
  }

  final void release() {
    webView.destroy();
  }
}
