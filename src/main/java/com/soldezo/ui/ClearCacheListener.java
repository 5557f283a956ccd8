/*
 * Empties the cache folder, then updates the settings label and shows a toast.
 */
package com.soldezo.ui;

import android.view.View;
import android.widget.Toast;

import com.soldezo.R;

import java.io.File;

/**
 * Deletes the downloaded content from the cache folder.
 */
class ClearCacheListener implements View.OnClickListener {
	private SettingActivity activity;

	ClearCacheListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// Only top-level entries are deleted; File.delete fails on a directory that is not empty.
		for (File file : activity.globalApp.getCacheDir().listFiles()) {
			file.delete();
		}
		activity.clearContentText.setText(R.string.older_clear_content);
		Toast.makeText(activity, "已清除下載的內容", Toast.LENGTH_SHORT).show();
	}
}
