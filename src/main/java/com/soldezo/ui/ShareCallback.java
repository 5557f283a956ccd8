package com.soldezo.ui;

import android.os.Bundle;
import android.widget.Toast;

import com.facebook.android.Facebook;

/**
 * Tells the user how the Facebook share went.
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

	@Override
	public void onCancel() {
		Toast.makeText(activity, "分享已取消", Toast.LENGTH_SHORT).show();
	}
}
