/*
 * Dialog listener that, once the sign-in dialog completes, calls the activity's shareToFeed so the
 * share goes on.
 */
package com.soldezo.ui;

import android.os.Bundle;
import android.widget.Toast;

import com.facebook.android.Facebook;

/**
 * After signing in to Facebook, goes on with the share that asked for it.
 */
class LoginCallback implements Facebook.DialogListener {
	private BaseActivity activity;

	LoginCallback(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onComplete(Bundle values) {
		activity.shareToFeed();
	}
}
