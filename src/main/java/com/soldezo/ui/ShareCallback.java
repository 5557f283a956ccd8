/*
 * Facebook dialog listener whose completion only shows a short toast; the activity is kept just as
 * that toast's context.
 */
package com.soldezo.ui;

import android.os.Bundle;
import android.widget.Toast;

import com.facebook.android.Facebook;

/**
 * Tells the user the Facebook share is done.
 */
class ShareCallback implements Facebook.DialogListener {
	private BaseActivity activity;

	ShareCallback(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onComplete(Bundle values) {
		Toast.makeText(activity, "已分享到 Facebook", Toast.LENGTH_SHORT).show();
	}
}
