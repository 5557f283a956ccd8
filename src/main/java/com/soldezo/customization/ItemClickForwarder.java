/*
 * Shifts list positions past the header rows before calling the caller's listener.
 */
package com.soldezo.customization;

import android.view.View;
import android.widget.AdapterView;

/**
 * Passes item clicks on to the caller's listener, with positions counted from the first item
 * below the header views; clicks on a header view are not passed on.
 */
class ItemClickForwarder implements AdapterView.OnItemClickListener {
  private final PullToRefreshListView list;

  ItemClickForwarder(final PullToRefreshListView list) {
    this.list = list;
  }

  @Override
  public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
    // With one header view, position 3 becomes item 2 and position 0 becomes -1, which the check
    // below drops.
    final int itemPosition = position - list.getHeaderViewsCount();
    if (itemPosition >= 0) {
      list.itemClickListener.onItemClick(parent, view, itemPosition, id);
    }
  }
}
