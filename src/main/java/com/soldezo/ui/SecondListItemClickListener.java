package com.soldezo.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on an article of the selected category opens the daily reader on it.
 */
class SecondListItemClickListener implements AdapterView.OnItemClickListener {
	private DailyActivity activity;

	SecondListItemClickListener(DailyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(activity, InfoBrowserActivity.class);
		intent.putExtra("catname", activity.sectionNames[activity.dailySelectedIndex]);
		intent.putExtra("position", position);
		activity.startActivity(intent);
	}
}
