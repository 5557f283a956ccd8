/*
 * Holds one web view whose link taps become intents to LorveraBrowserActivity, carrying the url
 * and an in-app banner flag, so the banner never navigates itself. load counts its calls, so each
 * page shows a rising number after the ad code. reload starts the slide-out animation first, then
 * posts the new load to the handler. The new page can therefore replace the old one before the 300
 * ms slide has finished.
 */
package com.lorvera.android.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.lorvera.android.activity.LorveraBrowserActivity;

/**
 * The banner view: a web view sized for a 320 x 50 banner at the given width, showing the ad of
 * the ad code. reload(adCode) loads the ad again, sliding the old one out as the transition says.
 * A tap on the ad's link opens it in the SDK browser. The ad server is not rebuilt: the banner shows a
 * plain page naming the ad code, linked to the stand-in's landing page.
 */
public class BannerView extends LinearLayout {

  private final Handler handler;
  private final BannerTransition transition;
  private final LorveraWebView webView;
  private int loads = 0;

  public BannerView(final Activity activity, final Handler handler, final int widthPx,
      final String adCode, final BannerTransition transition) {
    super(activity);
    this.handler = handler;
    this.transition = transition;
    webView = new LorveraWebView(activity);
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        final Intent intent = new Intent(activity, LorveraBrowserActivity.class);
        intent.putExtra("lorvera_url_intent_key", url);
        intent.putExtra("lorvera_in_app_banner_key", true);
        activity.startActivity(intent);
        // True keeps the banner's own page; only the browser activity opens the link.
        return true;
      }
    });
    // Multiplying before dividing truncates only once: 640 pixels wide gives 100 high, and 1000
    // gives 50000 / 320 = 156.
    addView(webView, new LinearLayout.LayoutParams(widthPx, widthPx * 50 / 320));
    load(adCode);
  }

  public final void reload(final String adCode) {
    if (transition == BannerTransition.OUT_TO_BOTTOM) {
      // Y moves from 0 to 1 of the view's own height, so the old ad slides down by its full height
      // while X stays put. There is no fill-after, so the view returns to place when the slide
      // ends.
      final TranslateAnimation out = new TranslateAnimation(
          Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
          Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
      out.setDuration(300);
      webView.startAnimation(out);
    }
    handler.post(new Runnable() {
      @Override
      public void run() {
        load(adCode);
      }
    });
  }

  private void load(final String adCode) {
    // loads starts at 0, so the constructor's page shows #1 and the first reload shows #2.
    loads++;
    webView.loadDataWithBaseURL(null, "<html><body style=\"margin:0;background:#f2f2f2\">"
        + "<p style=\"text-align:center\"><a href=\"http://click.adserver.example/landing.html\">AD "
        + adCode + " #" + loads + "</a></p></body></html>",
        "text/html", "utf-8", null);
  }
}
