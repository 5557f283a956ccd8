package com.soldezo.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * A tap in the sectioned daily list: on a section's header opens that category's list, on an
 * article opens the daily reader on it.
 */
class FirstListItemClickListener implements AdapterView.OnItemClickListener {
	private DailyActivity activity;

	FirstListItemClickListener(DailyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int row = activity.sectionAdapter.getRow(position);
		if (row < 0) {
			activity.onTabSelected((Integer) activity.sectionAdapter.getItem(position));
			return;
		}
		Intent intent = new Intent(activity, InfoBrowserActivity.class);
		intent.putExtra("catname", activity.sectionNames[activity.sectionAdapter.getSectionIndex(position)]);
		intent.putExtra("position", row);
		activity.startActivity(intent);
	}
}
