/*
 * Animation listener that chains two animations: when the fade-in ends, it starts the out
 * animation given at construction on the cover view; start and repeat are ignored.
 */
package com.soldezo.ui;

import android.view.animation.Animation;

/**
 * When the cover has faded in, fades it out again.
 */
class SplashFadeListener implements Animation.AnimationListener {
	private SplashActivity activity;
	private Animation out;

	SplashFadeListener(SplashActivity activity, Animation out) {
		this.activity = activity;
		this.out = out;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		activity.coverView.startAnimation(out);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
