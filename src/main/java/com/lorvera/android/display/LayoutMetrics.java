/*
 * Reads the default display's metrics once in the constructor and keeps four derived pixel sizes
 * behind getters. They don't follow a later rotation or resize.
 */
package com.lorvera.android.display;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * The popup's size on the screen of an activity: the screen less a margin of 5% of its width on
 * each side, with a padding of 10 dp.
 */
public class LayoutMetrics {

  private final int widthPx;
  private final int heightPx;
  private final int paddingPx;
  private final int marginPx;

  public LayoutMetrics(final Activity activity) {
    final DisplayMetrics metrics = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    // Integer division: a 1080-pixel-wide screen gives a margin of 54, a width of 972, and a
    // height of 1920 - 108 = 1812. Both sides use the width-based margin.
    marginPx = metrics.widthPixels / 20;
    // At a density of 2.625, 10 dp is 26.25 pixels, which rounds to 26.
    paddingPx = Math.round(10 * metrics.density);
    widthPx = metrics.widthPixels - 2 * marginPx;
    heightPx = metrics.heightPixels - 2 * marginPx;
  }

  public final int getWidthPx() {
    return widthPx;
  }

  public final int getHeightPx() {
    return heightPx;
  }

  public final int getPaddingPx() {
    return paddingPx;
  }

  public final int getMarginPx() {
    return marginPx;
  }
}
