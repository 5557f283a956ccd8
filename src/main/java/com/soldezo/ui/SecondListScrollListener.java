/*
 * Adds nothing; like its parent, its callbacks do nothing.
 */
package com.soldezo.ui;

/**
 * Scroll listener of the daily and instant second lists, as the first lists'.
 */
class SecondListScrollListener extends FirstListScrollListener {
	SecondListScrollListener(HScrollMenuActivity activity) {
		super(activity);
	}
}
