package com.soldezo.ui;

import android.content.Context;

/**
 * The instant reader's pages, as ArticlePagerAdapter makes them.
 */
class ArticlePagerAdapter2 extends ArticlePagerAdapter {
	ArticlePagerAdapter2(InstantInfoBrowserActivity activity, Context context) {
		super(activity, context);
	}
}
