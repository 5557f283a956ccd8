/*
 * RefreshTask fixed to message 1, which TabHandler drops while the banner is hidden.
 */
package com.soldezo.ui;

/**
 * Timer task that reloads the banner of a tab page shown for the first time, while it is shown.
 */
class FallbackRefreshTask extends RefreshTask {
	FallbackRefreshTask(BaseTabActivity activity) {
		super(activity, 1);
	}
}
