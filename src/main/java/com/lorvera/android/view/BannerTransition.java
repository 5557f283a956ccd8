/*
 * OUT_TO_BOTTOM is the only value; BannerView slides the old ad down.
 */
package com.lorvera.android.view;

/**
 * How a banner leaves the screen when it is replaced by the next one.
 */
public enum BannerTransition {
  OUT_TO_BOTTOM
}
