package com.soldezo.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.soldezo.model.Article;

/**
 * One web view per daily article, showing its page at the reader's font size; the page in front
 * is the reader's current article.
 */
class ArticlePagerAdapter extends PagerAdapter {
	private InfoBrowserActivity activity;
	private Context context;

	ArticlePagerAdapter(InfoBrowserActivity activity, Context context) {
		this.activity = activity;
		this.context = context;
	}

	@Override
	public int getCount() {
		return activity.articles == null ? 0 : activity.articles.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		WebView view = new WebView(context);
		activity.setupWebView(view);
		view.getSettings().setDefaultFontSize(activity.fontSize);
		view.getSettings().setLoadsImagesAutomatically(activity.fontReady);
		activity.shareHelper.load(view, ((Article) activity.articles.get(position)).getLink());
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
		activity.currentArticleIndex = position;
		activity.webView = (WebView) object;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
