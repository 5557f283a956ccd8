/*
 * Restores the header margin, scroll bar and state once the header's hide animation ends, and runs
 * a hide that was queued during it.
 */
package com.soldezo.customization;

import android.view.animation.Animation;

/**
 * At the end of the hide animation, leaves the header shown while refreshing and tucked away
 * otherwise, and runs a hide that waited for the animation.
 */
class HideAnimationListener implements Animation.AnimationListener {
  private final PullToRefreshListView list;

  HideAnimationListener(final PullToRefreshListView list) {
    this.list = list;
  }

  @Override
  public void onAnimationStart(final Animation animation) {
    // The scroll bar is off while the header moves; onAnimationEnd restores the saved setting.
    list.setVerticalScrollBarEnabled(false);
  }

  @Override
  public void onAnimationEnd(final Animation animation) {
    list.setHeaderTopMargin(list.currentState == RefreshState.REFRESHING ? 0 : -list.headerContainer.getHeight());
    list.setVerticalScrollBarEnabled(list.scrollBarWasEnabled);
    // A hide asked for during the animation was held back through refreshPending; the flag is
    // cleared before hideHeader runs.
    if (list.refreshPending) {
      list.refreshPending = false;
      list.hideHeader();
    } else if (list.currentState != RefreshState.REFRESHING) {
      list.applyState(RefreshState.PULL_TO_REFRESH);
    }
  }

  @Override
  public void onAnimationRepeat(final Animation animation) {
  }
}
