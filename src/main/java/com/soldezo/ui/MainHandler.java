/*
 * Main-thread handler that toasts the text carried in obj for message 3 and ignores every other
 * message code.
 */
package com.soldezo.ui;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * Shows the status texts (message 3) that the worker thread sends.
 */
class MainHandler extends Handler {
	private MainActivity activity;

	MainHandler(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 3) {
			Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
		}
	}
}
