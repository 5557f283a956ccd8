/*
 * Backs a ListView with a raw list of Article objects, shown in the platform's two-line row
 * layout. setArticles swaps in the list, and prepare caps how many rows getCount reports, so a
 * preview shows only the first few.
 */
package com.soldezo.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soldezo.model.Article;
import com.soldezo.utility.GlobalApp;

import java.util.List;

/**
 * Rows of daily articles (title and description) of one category; InstantNewsAdapter shows
 * instant items the same way.
 */
public class ArticleAdapter extends BaseAdapter {
	private Activity activity;
	private List articles;
	/**
	 * -1 means there is no cap.
	 */
	int maxItems = -1;

	public ArticleAdapter(GlobalApp app, Activity activity) {
		this.activity = activity;
	}

	public void setArticles(List articles) {
		this.articles = articles;
	}

	/**
	 * Makes this adapter a section preview: at most the first five articles.
	 */
	public void prepare() {
		maxItems = 5;
	}

	@Override
	public int getCount() {
		int count = articles == null ? 0 : articles.size();
		// For example, 8 articles after prepare give 5 rows, 3 give 3, and no list gives 0.
		return maxItems >= 0 && count > maxItems ? maxItems : count;
	}

	@Override
	public Object getItem(int position) {
		return articles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// A recycled row is reused; only a null convertView inflates a new one.
			view = activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		// Every element must be an Article, or this cast throws.
		Article item = (Article) articles.get(position);
		((TextView) view.findViewById(android.R.id.text1)).setText(item.getTitle());
		((TextView) view.findViewById(android.R.id.text2)).setText(item.getDescription());
		return view;
	}
}
