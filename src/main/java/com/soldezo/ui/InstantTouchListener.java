/*
 * DailyTouchListener with daily false, so the delayed check goes to the instant handler.
 */
package com.soldezo.ui;

/**
 * When the finger leaves the instant tab strip, updates its arrows as DailyTouchListener does.
 */
class InstantTouchListener extends DailyTouchListener {
	InstantTouchListener(HScrollMenuActivity activity) {
		super(activity, false);
	}
}
