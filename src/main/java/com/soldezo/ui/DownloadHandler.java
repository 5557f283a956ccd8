/*
 * Main-thread handler that drives the activity's progress dialog, reading the file name and byte
 * counts that the download writes into the activity's fields.
 */
package com.soldezo.ui;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.soldezo.utility.AppUtils;

/**
 * Shows the content download: message 0 with no text starts a file, message 0 with a text ends
 * the download telling that text, message 1 is the progress of the file.
 */
class DownloadHandler extends Handler {
	private SettingActivity activity;

	DownloadHandler(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0 && msg.obj == null) {
			activity.progressDialog.setMessage("正在下載 " + activity.fileName);
			activity.progressDialog.show();
		} else if (msg.what == 0) {
			activity.progressDialog.dismiss();
			// After the end, the clear-content label is refreshed with the cache folder's new size
			// in megabytes.
			activity.clearContentText.setText("清除已下載的內容(" + AppUtils.getDirectorySize(activity.globalApp.getCacheDir()) + "M)");
			Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
		} else if (msg.what == 1 && activity.contentLength > 0) {
			// The product is taken in long; e.g. 3 of 12 bytes gives 300 / 12 = 25%.
			activity.progressDialog.setMessage("正在下載 " + activity.fileName + " "
					+ (activity.bytesRead * 100L / activity.contentLength) + "%");
		}
	}
}
