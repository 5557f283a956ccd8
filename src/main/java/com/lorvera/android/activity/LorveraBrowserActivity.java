/*
 * Hosts a full-screen, portrait-only browser for the URL given in the launching intent. Banner
 * show, hide and state calls are passed on to the browser layout. A normal close goes through
 * closeBrowser(), which sets the result that the popup activity waits for and then finishes. When
 * created in another orientation, the instance only requests portrait and builds no layout, so
 * every layout access is null-checked. onStop tells a normal close apart from an interruption and
 * reports the latter to LorveraManager.
 */
package com.lorvera.android.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lorvera.android.config.UrlConstants;
import com.lorvera.android.display.ScreenInfo;
import com.lorvera.android.manager.LorveraManager;
import com.lorvera.android.view.BrowserCallback;

/**
 * Full-screen browser activity that loads the URL passed in its intent.
 */
public class LorveraBrowserActivity extends LorveraSuperActivity implements BrowserCallback {

  /**
   * Stays null in the instance created in a non-portrait orientation.
   */
  private LorveraBrowserLayout browserLayout;
  private ScreenInfo screenInfo;
  private String startUrl = "";

  /**
   * Set only by closeBrowser(); onStop reads it to tell a normal close from any other stop.
   */
  private boolean closedByNormalCase = false;

  private String[] allowedHosts = UrlConstants.ALLOWED_HOSTS;
  private String[] allowedPaths = UrlConstants.ALLOWED_PATHS;
  private String[] allowedSchemes = UrlConstants.ALLOWED_SCHEMES;

  @Override
  public final void hideBanner() {
    if (browserLayout != null) {
      browserLayout.setBannerVisibility(View.INVISIBLE);
    }

  }

  @Override
  public final void setBannerState(final int bannerState) {

    if (browserLayout != null) {
      browserLayout.setBannerState(bannerState);
    }

  }

  @Override
  public final void showBanner() {
    if (browserLayout != null) {
      browserLayout.setBannerVisibility(View.VISIBLE);
    }

  }

  @Override
  public final void closeBrowser() {

    // Set before finish() so that the onStop which follows sees a normal close and does not report
    // an interruption.
    closedByNormalCase = true;  
    // LorveraPopupActivity dismisses itself when it receives this result code for request 62511, so
    // both values must stay in step.
    setResult(65874);
    finish();
  }

  // whether the activity was started in a non-portrait orientation
  private boolean wrongOrientation = false;

  @Override
  public void onCreate(final Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    requestWindowFeature( Window.FEATURE_NO_TITLE );

    // The hardware-acceleration window flag is set only on API 11 (Honeycomb) and above.
    boolean compat = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB);
    if (compat) {
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
          WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    }

    final int currentOrientation = getResources().getConfiguration().orientation;

    // not portrait: request portrait, the activity is created again
    if (currentOrientation != Configuration.ORIENTATION_PORTRAIT) {

      // Makes onStop of this instance skip the interruption report and finish(), since it is
      // stopped while being recreated in portrait.
      wrongOrientation = true;
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    } else {// portrait
      final Intent intent = getIntent();
      // Replaces the initial empty string with null when the extra is missing.
      this.startUrl = intent.getStringExtra("lorvera_url_intent_key");

      // LorveraManager is notified only when the launching intent marks the page as an in-app
      // banner.
      if (intent.getBooleanExtra("lorvera_in_app_banner_key", false)) {
        final LorveraManager lorveraManager = LorveraManager.getInstance(this);
        lorveraManager.onInAppBannerOpened();
      }

      screenInfo = new ScreenInfo(this);
      // The layout is sized to the full screen width and height reported by ScreenInfo.
      browserLayout = new LorveraBrowserLayout(
          this
          , this
          , this
          , startUrl
          , screenInfo.getWidth()
          , screenInfo.getHeight());

      setContentView(browserLayout);
    }
  }

  @Override
  protected void onDestroy() {

    if (browserLayout != null) {
      browserLayout.release();
    }
    super.onDestroy();
  }

  @Override
  public boolean onKeyDown(final int keyCode, final KeyEvent event) {

    // Back returns true only when handleBackKey() is false; every other back case closes the
    // browser and returns false. Other keys go to the superclass.
    boolean returnValue = false;
    // Used when the back button is pressed.
    if (keyCode == KeyEvent.KEYCODE_BACK) {

      if (browserLayout != null) {
        // Closes the browser when the layout does not handle the back key itself.
        if (browserLayout.handleBackKey()) {
          closeBrowser();

        } else {
          returnValue = true;
        }

      } else {
        closeBrowser();
      }
    } else {
      returnValue = super.onKeyDown(keyCode, event);
    }

    return returnValue;
  }

  @Override
  protected void onResume() {

    super.onResume();

    final LorveraManager lorveraManager = LorveraManager.getInstance(this);
    lorveraManager.onActivityResumed(this);
  }

  @Override
  protected void onStop() {

    // leftover debug output
    new StringBuilder("[LorveraBrowserActivity] onStop(): !closeByNormalCase = [").append(!closedByNormalCase).append("]").toString();

    // stopped without being closed through closeBrowser()
    if (!closedByNormalCase) {
      // A stop that did not come from closeBrowser() is reported as an interruption and finishes
      // the activity, except in the instance that only requested portrait.
      if (!wrongOrientation) {
        final LorveraManager lorveraManager = LorveraManager.getInstance(this);
        lorveraManager.onBrowserInterrupted();
        finish();
      }
    }

    // Runs on every stop, whether or not the close was normal.
    final LorveraManager lorveraManager = LorveraManager.getInstance(this);
    lorveraManager.onActivityStopped(this);
    super.onStop();
  }
}
