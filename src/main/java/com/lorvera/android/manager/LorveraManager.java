/*
 * A process-wide singleton, created lazily inside a method synchronized on the class. Screens
 * report resume and stop, so resumedActivity follows the latest resumed screen. popupActive is a
 * static flag kept apart from the instance. The in-app banner flag is set when the banner opens
 * and cleared when the browser is interrupted.
 */
package com.lorvera.android.manager;

import android.app.Activity;
import android.content.Context;

/**
 * Keeps the SDK's view of the host app: the screen in front (told by every screen's
 * onResume/onStop), whether the popup is showing, and the in-app browser's state.
 */
public class LorveraManager {

  private static LorveraManager instance;
  private static boolean popupActive = false;

  private Activity resumedActivity;
  private boolean inAppBannerOpened = false;

  private LorveraManager() {
  }

  public static synchronized LorveraManager getInstance(final Context context) {
    if (instance == null) {
      instance = new LorveraManager();
    }
    return instance;
  }

  public static void setPopupActive(final boolean active) {
    popupActive = active;
  }

  public final void onActivityResumed(final Activity activity) {
    resumedActivity = activity;
  }

  public final void onActivityStopped(final Activity activity) {
    // A stop clears the field only for the screen it holds. For example, after A resumes and then
    // B resumes, A's later stop leaves B in place.
    if (resumedActivity == activity) {
      resumedActivity = null;
    }
  }

  /** The screen in front, null when the app's screens are all stopped. */
  public final Activity getResumedActivity() {
    return resumedActivity;
  }

  public final void onInAppBannerOpened() {
    inAppBannerOpened = true;
  }

  public final void onBrowserInterrupted() {
    inAppBannerOpened = false;
  }
}
