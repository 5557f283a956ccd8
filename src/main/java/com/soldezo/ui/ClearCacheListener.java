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
		File[] files = activity.globalApp.getCacheDir().listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
		activity.clearContentText.setText(R.string.older_clear_content);
		Toast.makeText(activity, "已清除下載的內容", Toast.LENGTH_SHORT).show();
	}
}
