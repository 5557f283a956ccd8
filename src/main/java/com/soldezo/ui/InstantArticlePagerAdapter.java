/*
 * Adds nothing to ArticlePagerAdapter; it only passes the instant reader and the context to its
 * constructor.
 */
package com.soldezo.ui;

import android.content.Context;

/**
 * The instant reader's pages, as ArticlePagerAdapter makes them.
 */
class InstantArticlePagerAdapter extends ArticlePagerAdapter {
	InstantArticlePagerAdapter(InstantInfoBrowserActivity activity, Context context) {
		super(activity, context);
	}
}
