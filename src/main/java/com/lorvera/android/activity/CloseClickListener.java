/*
 * Calls dismiss on the popup activity it was built with each time the view it is attached to is
 * clicked.
 */
package com.lorvera.android.activity;

import android.view.View;

/**
 * The popup's close button dismisses it.
 */
class CloseClickListener implements View.OnClickListener {

  private final LorveraPopupActivity activity;

  CloseClickListener(final LorveraPopupActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(final View view) {
    activity.dismiss();
  }
}
