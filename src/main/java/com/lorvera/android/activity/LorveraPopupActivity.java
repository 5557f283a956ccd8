/*
 * Shows an ad popup in portrait. It reads a starting mode, a LorveraBean and an ad code from the
 * intent extras and sizes itself with LayoutMetrics. It then builds a translucent root frame
 * holding a web view and an overlay carrying a close button, and animates it in. dismiss() fades
 * and shrinks the root, and the end of that animation is handled by PopupAnimationListener. When
 * the browser started under request 62511 returns result 65874, the popup dismisses.
 * LorveraManager's popup-active flag is set in onCreate and cleared in onDestroy, and an instance
 * created in another orientation only requests portrait.
 */
package com.lorvera.android.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lorvera.android.bean.LorveraBean;
import com.lorvera.android.display.DeviceInfo;
import com.lorvera.android.display.LayoutMetrics;
import com.lorvera.android.log.ErrorLogger;
import com.lorvera.android.manager.LorveraManager;
import com.lorvera.android.resource.ResourceLoader;

public class LorveraPopupActivity extends LorveraSuperActivity {

  public static boolean isPopupShowing = false;

  /**
   * Stays null when the intent carries no extras or no bean under the key.
   */
  LorveraBean lorveraBean;
  private PopupWebView popupWebView;
  
  private String adCode = null;
  private LayoutMetrics displayMetrics;

  String directionClassName = null;
  boolean dismissed = false;
  /**
   * Stays 0 when the extras are missing.
   */
  int startingMode = 0;

  /* Instance members. */
  private boolean wasStopped = false;
  /**
   * These sizes, read in onCreate, apply to both the web view and the overlay, each centered in
   * the root.
   */
  int widthPx = 0;
  int heightPx = 0;
  int paddingPx = 0;
  int marginPx = 0;
  
  DeviceInfo metricsHelper;
  FrameLayout rootLayout;
  private FrameLayout overlayLayout;
  private ImageView closeButton;
  private Bitmap closeButtonBitmap;

  @Override
  public final void hideBanner() {
    if (closeButton != null) {
      closeButton.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  public final void showBanner() {
    if (closeButton != null) {
      closeButton.setVisibility(View.VISIBLE);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // the browser was closed normally
    if (requestCode == 62511 &&
        resultCode == 65874) {

      // 65874 is the result that LorveraBrowserActivity.closeBrowser() sets; any other result
      // leaves the popup open.
      dismiss();
    }
  }

  @Override
  protected void onCreate(android.os.Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Set before the orientation check, so the non-portrait instance also marks the popup active
    // until its onDestroy.
    LorveraManager.setPopupActive(true);
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    final int currentOrientation = getResources().getConfiguration().orientation;
    if (currentOrientation != Configuration.ORIENTATION_PORTRAIT) {
      // True makes onStop skip its finish() call for this non-portrait instance.
      finishOnStop = true;
      this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    } else {// portrait

      // Gets the intent that is launching the activity to extract extra data.
      try {
        // getExtras() returns null when nothing was sent. The resulting exception lands in the
        // catch, leaving startingMode 0 and lorveraBean and adCode null.
        Bundle extras = this.getIntent().getExtras();
        startingMode = extras.getInt("lorvera_popup_starting_mode_key");
        lorveraBean = (LorveraBean) extras.get("lorvera_popup_lorvera_bean_key");
        this.adCode = extras.getString("lorvera_popup_ad_code_key");
        // leftover debug output, only when a bean was passed
        if (lorveraBean != null) {
          new StringBuilder(String.valueOf(lorveraBean.pitchId)).append("]").toString();
        }

      } catch (Exception e) {
        ErrorLogger.log("[LorveraPopupActivity] onCreate()", e);
      }

      // Gets data about the screen.
      displayMetrics = new LayoutMetrics(this);
      widthPx = displayMetrics.getWidthPx();
      heightPx = displayMetrics.getHeightPx();
      paddingPx = displayMetrics.getPaddingPx();
      marginPx = displayMetrics.getMarginPx();

      // Reads the direction class name from the application meta-data.
      try {
        ApplicationInfo appInfo
            = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        Bundle bundle = appInfo.metaData;
        // Stays null without meta-data; a null metaData bundle throws here, and the catch logs it.
        directionClassName = bundle.getString("direction_class_name");
      } catch (Exception e) {
        ErrorLogger.log("[LorveraPopupActivity] getInformationFromMetaData()", e);
      }

      // Creates the root layout.
      rootLayout = new FrameLayout(this);
      // ARGB value: white with alpha 0xE6 out of 0xFF, so the screen behind shows through
      // slightly.
      rootLayout.setBackgroundColor(0xE6FFFFFF);
      rootLayout.setVisibility(View.INVISIBLE);
      setContentView(rootLayout);

      AnimationSet animationSet = new AnimationSet(true);

      AlphaAnimation fadeIn = new AlphaAnimation(0.4f, 1f);
      fadeIn.setDuration(200);
      fadeIn.setFillAfter(true);
      animationSet.addAnimation(fadeIn);

      ScaleAnimation scaleUp = new ScaleAnimation(0.5f, 1f, 0.5f, 1f,
          Animation.RELATIVE_TO_SELF, 0.5f,
          Animation.RELATIVE_TO_SELF, 0.5f);
      scaleUp.setDuration(200);
      scaleUp.setFillAfter(true);
      animationSet.addAnimation(scaleUp);

      // The popup grows from half size to full size around its center while fading from 0.4 to
      // full alpha over 200 ms; fillAfter keeps the final state.
      rootLayout.startAnimation(animationSet);

      rootLayout.setVisibility(View.VISIBLE);
      // Must run before addCloseButton(), which puts the button into the overlay created here;
      // otherwise the button is never attached.
      addLayers();
      addCloseButton();
    }
  }

  @Override
  protected void onDestroy() {

    if (popupWebView != null) {
      popupWebView.release();
    }
    LorveraManager.setPopupActive(false);
    super.onDestroy();
  }

  @Override
  public boolean onKeyDown(final int keyCode, final KeyEvent event) {

    // Used when the back button is pressed.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // Back dismisses when there is no web view or when handleBackKey() returns true. Every key
      // returns false, and no key reaches the superclass.
      if (popupWebView == null || popupWebView.handleBackKey()) {
        this.dismiss();
      }
    }

    return false;
  }

  @Override
  protected void onResume() {

    // Resumes the web view after the activity was stopped.
    if (wasStopped) {
      // wasStopped is set only in onStop, so the web view is resumed after a stop but not on the
      // first resume.
      wasStopped = false;

      if (popupWebView != null) {
        popupWebView.resume();
      }
    }

    super.onResume();
  }

  @Override
  protected void onStop() {

    wasStopped = true;
    super.onStop();

    // finishOnStop is false in the portrait instance, so that instance finishes on every stop.
    if (!finishOnStop) {
      finish();
    }
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
  	super.onWindowFocusChanged(hasFocus);
	}	

  boolean dismissing = false;
  private boolean finishOnStop = false;
  /**
   * The dismissing flag, checked under the lock, lets only the first call run. Later calls from
   * back, close click or browser result do nothing.
   */
  final synchronized void dismiss() {
    if (!dismissing) {
      dismissing = true;
      // The landscape instance built no layout to animate: it just finishes.
      if (rootLayout == null) {
        finish();
        return;
      }

      // Fades out the popup when it is closed.
      AnimationSet animSet = new AnimationSet(true);
      AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
      fadeOut.setDuration(200);
      fadeOut.setFillAfter(true);
      animSet.addAnimation(fadeOut);
      // Mirrors the opening animation: shrinks to half size around the center while fading to zero
      // over 200 ms.
      ScaleAnimation scaleDown = new ScaleAnimation(1f, 0.5f, 1f, 0.5f,
          Animation.RELATIVE_TO_SELF, 0.5f,
          Animation.RELATIVE_TO_SELF, 0.5f);
      scaleDown.setDuration(200);
      scaleDown.setFillAfter(true);
      animSet.addAnimation(scaleDown);
      rootLayout.startAnimation(animSet);
      // The listener receives this activity and handles the end of the fade-out.
      animSet.setAnimationListener(new PopupAnimationListener(this));
      rootLayout.setVisibility(View.INVISIBLE);
    }
  }

  final void addLayers() {

    // Creates the web view for the ad code, if necessary.
    if (popupWebView == null) {
      // An existing web view is reused; the ad code passed may be null when the extras were
      // missing.
      popupWebView = new PopupWebView(this, this, new Handler(), adCode);
    }

    popupWebView.setBackgroundColor(Color.WHITE);

    final android.widget.FrameLayout.LayoutParams params = 
      new FrameLayout.LayoutParams(widthPx, heightPx);
    params.gravity = Gravity.CENTER;
    this.rootLayout.addView(this.popupWebView, params);

    if (overlayLayout == null) {
      overlayLayout = new FrameLayout(this);
    }

    final android.widget.FrameLayout.LayoutParams params2 = 
      new FrameLayout.LayoutParams(widthPx, heightPx);
    params2.gravity = Gravity.CENTER;
    // Added after the web view with the same size and gravity, so the overlay and its close button
    // draw on top of it.
    this.rootLayout.addView(this.overlayLayout, params2);
  }

  final void addCloseButton() {

    if (closeButtonBitmap == null) {
      // Loaded once and kept in the field; if loading returns null, the button is added without an
      // image.
      closeButtonBitmap = ResourceLoader.loadBitmap(this, "lorvera_image_close_button");
    }

    this.closeButton = new ImageView(this);
    this.closeButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

    if (closeButtonBitmap != null) {
        this.closeButton.setImageBitmap(closeButtonBitmap);
    }
    final FrameLayout.LayoutParams params
        = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    // Places the button in the top-right corner of the overlay, which is also the corner of the
    // popup area.
    params.gravity = Gravity.RIGHT | Gravity.TOP;
    this.closeButton.setOnClickListener(new CloseClickListener(this));
    if (overlayLayout != null) {
      this.overlayLayout.addView(this.closeButton, params);
    }
  }
}
