/*
 * Finishes the popup activity in onAnimationEnd of whatever animation it is set on. Start and
 * repeat do nothing, so the activity stays until the animation's last run ends.
 */
package com.lorvera.android.activity;

import android.view.animation.Animation;

/**
 * Finishes the popup when its closing animation ends.
 */
class PopupAnimationListener implements Animation.AnimationListener {

  private final LorveraPopupActivity activity;

  PopupAnimationListener(final LorveraPopupActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onAnimationStart(final Animation animation) {
  }

  @Override
  public void onAnimationEnd(final Animation animation) {
    activity.finish();
  }

  @Override
  public void onAnimationRepeat(final Animation animation) {
  }
}
