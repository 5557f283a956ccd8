/*
 * A static list guarded by the class lock; every method is synchronized on Utils.class.
 */
package com.soldezo.downloadmanager.utils;

import java.util.ArrayList;

/**
 * The process-wide queue of URLs waiting for the download service.
 */
public class Utils {
	private static final ArrayList<String> url = new ArrayList<String>();

	public static synchronized void addItem(String item) {
		url.add(item);
	}

	public static synchronized void setupItem(ArrayList<String> items) {
		// Replaces the whole queue instead of appending to it.
		url.clear();
		url.addAll(items);
	}

	public static synchronized int itemCount() {
		return url.size();
	}

	public static synchronized String removeItem(int index) {
		// Throws IndexOutOfBoundsException for an index outside the queue.
		return url.remove(index);
	}
}
