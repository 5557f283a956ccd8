/*
 * Only fixes DailyHandler's daily flag to false, so every message acts on the instant strip.
 */
package com.soldezo.ui;

/**
 * Scrolls the instant tab strip as DailyHandler does the daily one.
 */
class InstantScrollHandler extends DailyHandler {
	InstantScrollHandler(HScrollMenuActivity activity) {
		super(activity, false);
	}
}
