package com.soldezo.ui;

/**
 * Scrolls the instant tab strip as DailyHandler does the daily one.
 */
class InstantHandlerListener extends DailyHandler {
	InstantHandlerListener(HScrollMenuActivity activity) {
		super(activity, false);
	}
}
