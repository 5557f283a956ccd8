/*
 * Inherits the image listener's click unchanged; only the type differs, giving the description its
 * own listener.
 */
package com.soldezo.ui;

/**
 * A tap on the daily headline's description opens the daily reader on it, as on its image.
 */
class HeaderDescriptionClickListener extends HeaderImageClickListener {
	HeaderDescriptionClickListener(FirstActivity activity) {
		super(activity);
	}
}
