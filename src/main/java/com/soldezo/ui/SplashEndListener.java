/*
 * Animation listener for the fade-out: at its end it sets animationDone and only then calls
 * startMainActivity; start and repeat do nothing.
 */
package com.soldezo.ui;

import android.view.animation.Animation;

/**
 * When the cover has faded out, goes on to the main screen.
 */
class SplashEndListener implements Animation.AnimationListener {
	private SplashActivity activity;

	SplashEndListener(SplashActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		activity.animationDone = true;
		activity.startMainActivity();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
