/*
 * Snapshots the default display's width and height in pixels when constructed. The getters keep
 * those values after a rotation until a new ScreenInfo is made.
 */
package com.lorvera.android.display;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * The size of the screen an activity shows on, in pixels.
 */
public class ScreenInfo {

  private final int width;
  private final int height;

  public ScreenInfo(final Activity activity) {
    final DisplayMetrics metrics = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    width = metrics.widthPixels;
    height = metrics.heightPixels;
  }

  public final int getWidth() {
    return width;
  }

  public final int getHeight() {
    return height;
  }
}
