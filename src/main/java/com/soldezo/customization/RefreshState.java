/*
 * Package-private states that the header listeners compare against and reset to.
 */
package com.soldezo.customization;

/**
 * States of a PullToRefreshListView's header.
 */
enum RefreshState {
  PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
}
