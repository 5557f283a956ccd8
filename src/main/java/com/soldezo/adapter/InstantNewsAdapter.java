/*
 * Wraps ArticleAdapter unchanged, adding only a setter for the maxItems limit it inherits.
 */
package com.soldezo.adapter;

import android.app.Activity;

import com.soldezo.utility.GlobalApp;

/**
 * Rows of instant news items (title and description), at most maxItems when set.
 */
public class InstantNewsAdapter extends ArticleAdapter {
	public InstantNewsAdapter(GlobalApp app, Activity activity) {
		super(app, activity);
	}

	/**
	 * Writes straight into the field inherited from ArticleAdapter.
	 */
	public void setMaxItems(int maxItems) {
		this.maxItems = maxItems;
	}
}
