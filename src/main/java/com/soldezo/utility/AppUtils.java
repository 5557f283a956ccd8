/*
 * Static helpers for the app's storage: reading a cached feed stored under a hashed name with an
 * age limit, the fixed folders under external storage, and a folder's size in megabytes.
 */
package com.soldezo.utility;

import android.os.Environment;

import com.soldezo.utils.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * File helpers of the tab reader: the cached feeds and the app's folders.
 */
public class AppUtils {

	/**
	 * The feed cached from url (a file named by url.hashCode() in dir), or null when it is missing
	 * or older than maxAge milliseconds.
	 */
	public static String readCachedContent(File dir, String url, long maxAge) {
		File file = new File(dir, String.valueOf(url.hashCode()));
		// Example: with maxAge 60000, a file written 90 seconds ago gives null.
		if (!file.exists() || System.currentTimeMillis() - file.lastModified() > maxAge) {
			return null;
		}
		try (InputStream in = new FileInputStream(file)) {
			return new String(in.readAllBytes(), "UTF-8");
		} catch (IOException e) {
			// A read error also gives null, the same as a missing or stale file.
			return null;
		}
	}

	public static String getAppDataPath() {
		return Environment.getExternalStorageDirectory().getPath() + "/newsapp/data/";
	}

	public static String getAppCachePath() {
		return Environment.getExternalStorageDirectory().getPath() + "/newsapp/cache/";
	}

	/**
	 * Size of the files under dir in megabytes, 0 when it does not exist.
	 */
	public static float getDirectorySize(File dir) {
		// Divides the byte count by 1048576; e.g. 5242880 bytes gives 5.0.
		return Utility.dirSize(dir) / (1024f * 1024f);
	}
}
