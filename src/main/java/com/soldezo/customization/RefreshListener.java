/*
 * One-method callback to implement to start a refresh.
 */
package com.soldezo.customization;

/**
 * Told when the user has pulled a PullToRefreshListView far enough and let go.
 */
public interface RefreshListener {
  void onRefresh();
}
