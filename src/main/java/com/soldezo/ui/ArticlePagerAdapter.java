/*
 * Serves one pager for either reader: the constructor used sets exactly one of daily and instant,
 * and every method branches on daily being non-null. Pages are built on demand with that reader's
 * settings and destroyed when the pager drops them.
 */
package com.soldezo.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.soldezo.model.Article;

import java.util.List;

/**
 * One web view per article of the daily reader (or item of the instant reader, as
 * InstantArticlePagerAdapter), showing its page at the reader's font size; the page in front is
 * the reader's current article.
 */
class ArticlePagerAdapter extends PagerAdapter {
	private InfoBrowserActivity daily;
	private InstantInfoBrowserActivity instant;
	private Context context;

	ArticlePagerAdapter(InfoBrowserActivity activity, Context context) {
		this.daily = activity;
		this.context = context;
	}

	ArticlePagerAdapter(InstantInfoBrowserActivity activity, Context context) {
		this.instant = activity;
		this.context = context;
	}

	private List articles() {
		// Reads the reader's list on every call, so changes to it show at the next getCount.
		return daily != null ? daily.articles : instant.newsList;
	}

	@Override
	public int getCount() {
		return articles() == null ? 0 : articles().size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		WebView view = new WebView(context);
		// NewsItem extends Article, so the instant reader's items pass this cast.
		String link = ((Article) articles().get(position)).getLink();
		if (daily != null) {
			daily.setupWebView(view);
			view.getSettings().setDefaultFontSize(daily.fontSize);
			view.getSettings().setLoadsImagesAutomatically(daily.displayPictures);
			daily.contentLoader.load(view, link);
		} else {
			InstantInfoBrowserActivity.setupWebView(instant, view);
			view.getSettings().setDefaultFontSize(instant.fontSize);
			view.getSettings().setLoadsImagesAutomatically(instant.displayPictures);
			instant.contentLoader.load(view, link);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The WebView is destroyed after it is detached from the container.
		container.removeView((View) object);
		((WebView) object).destroy();
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		// Called for the page in front; it keeps the reader's current index and web view in step
		// with that page.
		if (daily != null) {
			daily.currentArticleIndex = position;
			daily.webView = (WebView) object;
		} else {
			instant.currentIndex = position;
			instant.webView = (WebView) object;
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page object is the WebView itself, so identity is the test.
		return view == object;
	}
}
