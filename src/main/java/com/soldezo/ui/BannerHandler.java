/*
 * Handler subclass with no overrides; its constructor stores nothing.
 */
package com.soldezo.ui;

import android.os.Handler;

/**
 * A screen's banner handler (BaseActivity.bannerHandler); nothing sends it messages.
 */
class BannerHandler extends Handler {
	BannerHandler(BaseActivity activity) {
	}
}
