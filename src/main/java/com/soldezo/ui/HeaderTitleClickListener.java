/*
 * Same click as HeaderImageClickListener; the subclass only gives the title its own type.
 */
package com.soldezo.ui;

/**
 * A tap on the daily headline's title opens the daily reader on it, as on its image.
 */
class HeaderTitleClickListener extends HeaderImageClickListener {
	HeaderTitleClickListener(FirstActivity activity) {
		super(activity);
	}
}
