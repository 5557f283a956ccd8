/*
 * Item listener for a list with header views; the adapter position counts the headers, so they are
 * subtracted before the instant reader opens on category a.
 */
package com.soldezo.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A tap on one of the newest instant items (below the list's header) opens the instant reader on
 * it.
 */
class InstantItemClickListener implements AdapterView.OnItemClickListener {
	private FirstActivity activity;

	InstantItemClickListener(FirstActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int index = position - ((ListView) parent).getHeaderViewsCount();
		// A tap on a header gives a negative index and is ignored; e.g. with one header, position
		// 3 opens item 2.
		if (index < 0) {
			return;
		}
		Intent intent = new Intent(activity, InstantInfoBrowserActivity.class);
		intent.putExtra("catname", "a");
		intent.putExtra("position", index);
		activity.startActivity(intent);
	}
}
