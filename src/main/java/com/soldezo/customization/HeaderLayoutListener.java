/*
 * Measures the pull header after layout and hides it with a negative top margin equal to its
 * height.
 */
package com.soldezo.customization;

import android.view.ViewTreeObserver;

/**
 * Once the header has its height, keeps it as the header offset and tucks the header away above
 * the list (unless a refresh shows it).
 */
class HeaderLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
  private final PullToRefreshListView list;

  HeaderLayoutListener(final PullToRefreshListView list) {
    this.list = list;
  }

  @Override
  public void onGlobalLayout() {
    final int height = list.headerContainer.getHeight();
    // Earlier layout passes can report zero, so the listener stays registered until a real height
    // arrives, then removes itself so this runs once.
    if (height > 0) {
      PullToRefreshListView.sHeaderOffset = height;
      if (list.currentState != RefreshState.REFRESHING) {
        list.setHeaderTopMargin(-height);
      }
      list.headerContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
  }
}
