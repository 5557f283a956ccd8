/*
 * BannerHandler subclass that only passes the activity on.
 */
package com.soldezo.ui;

/**
 * A screen's timer handler (BaseActivity.timerHandler); like its banner handler, nothing sends it
 * messages.
 */
class TimerHandler extends BannerHandler {
	TimerHandler(BaseActivity activity) {
		super(activity);
	}
}
