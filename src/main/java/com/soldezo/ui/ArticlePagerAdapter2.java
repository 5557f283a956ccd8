package com.soldezo.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.soldezo.model.NewsItem;

/**
 * One web view per instant item, showing its page at the reader's font size; the page in front is
 * the reader's current item.
 */
class ArticlePagerAdapter2 extends PagerAdapter {
	private InstantInfoBrowserActivity activity;
	private Context context;

	ArticlePagerAdapter2(InstantInfoBrowserActivity activity, Context context) {
		this.activity = activity;
		this.context = context;
	}

	@Override
	public int getCount() {
		return activity.newsList == null ? 0 : activity.newsList.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		WebView view = new WebView(context);
		InstantInfoBrowserActivity.setupWebView(activity, view);
		view.getSettings().setDefaultFontSize(activity.fontSize);
		view.getSettings().setLoadsImagesAutomatically(activity.displayPictures);
		activity.contentLoader.load(view, ((NewsItem) activity.newsList.get(position)).getLink());
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		((WebView) object).destroy();
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		activity.currentIndex = position;
		activity.webView = (WebView) object;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
