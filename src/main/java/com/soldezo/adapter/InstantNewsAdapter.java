package com.soldezo.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soldezo.model.NewsItem;
import com.soldezo.utility.GlobalApp;

import java.util.List;

/**
 * Rows of instant news items (title and description), at most maxItems when set.
 */
public class InstantNewsAdapter extends BaseAdapter {
	private GlobalApp app;
	private Activity activity;
	private List articles;
	private int maxItems = -1;

	public InstantNewsAdapter(GlobalApp app, Activity activity) {
		this.app = app;
		this.activity = activity;
	}

	public void setArticles(List articles) {
		this.articles = articles;
	}

	public void setMaxItems(int maxItems) {
		this.maxItems = maxItems;
	}

	@Override
	public int getCount() {
		int count = articles == null ? 0 : articles.size();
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
			view = activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		NewsItem item = (NewsItem) articles.get(position);
		((TextView) view.findViewById(android.R.id.text1)).setText(item.getTitle());
		((TextView) view.findViewById(android.R.id.text2)).setText(item.getDescription());
		return view;
	}
}
