/*
 * Compares the files folder's free bytes with a static megabyte threshold, which each new instance
 * may change from the preferences.
 */
package com.soldezo.downloadmanager.utils;

import android.content.Context;
import android.os.StatFs;

/**
 * Free space of the app's files folder, where the content lives under finalfoldername.
 */
public class StorageUtils {
	/** Overridden by the config's offlineModeMinFreeSpace (MB) once it is saved. */
	public static long LOW_STORAGE_THRESHOLD_IN_MB = 100;
	public static String finalfoldername = "/ST/";

	private Context ctx;

	public StorageUtils(Context ctx) {
		this.ctx = ctx;
		// The threshold is static, so a positive saved value changes it for every caller from here
		// on.
		int minFreeSpace = ctx.getSharedPreferences("globalCfg", Context.MODE_PRIVATE).getInt("offlineModeMinFreeSpace", 0);
		if (minFreeSpace > 0) {
			LOW_STORAGE_THRESHOLD_IN_MB = minFreeSpace;
		}
	}

	public long getAvailableStorage() {
		StatFs stat = new StatFs(ctx.getFilesDir().getPath());
		return stat.getAvailableBytes();
	}

	public boolean checkAvailableStorage() {
		// Megabytes are turned into bytes in long arithmetic: 100 MB needs 104,857,600 free bytes.
		return getAvailableStorage() >= LOW_STORAGE_THRESHOLD_IN_MB * 1024L * 1024L;
	}
}
