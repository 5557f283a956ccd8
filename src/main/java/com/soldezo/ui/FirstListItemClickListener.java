/*
 * Item listener built for exactly one of the two list screens; whichever field is non-null picks
 * the screen, its section adapter and its category codes.
 */
package com.soldezo.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.soldezo.adapter.DailySectionAdapter;

/**
 * A tap in the sectioned daily (or instant) list: on a section's header opens that category's
 * list, on an article opens the daily (or instant) reader on it.
 */
class FirstListItemClickListener implements AdapterView.OnItemClickListener {
	private DailyActivity daily;
	private InstantActivity instant;

	FirstListItemClickListener(DailyActivity activity) {
		this.daily = activity;
	}

	FirstListItemClickListener(InstantActivity activity) {
		this.instant = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		HScrollMenuActivity activity = daily != null ? daily : instant;
		DailySectionAdapter sections = daily != null ? daily.sectionAdapter : instant.sectionAdapter;
		// A negative row marks a section header, whose item is the tab index to select; otherwise
		// the row is the article's place within its section.
		int row = sections.getRow(position);
		if (row < 0) {
			activity.onTabSelected((Integer) sections.getItem(position));
			return;
		}
		String[] codes = daily != null ? daily.sectionCodes : instant.categoryKeys;
		// The section index picks the category code, and the in-section row becomes the reader's
		// position.
		openReader(activity, codes[sections.getSectionIndex(position)], row);
	}

	/** Opens the daily reader from DailyActivity, the instant reader from InstantActivity. */
	static void openReader(HScrollMenuActivity activity, String category, int position) {
		// The reader follows the activity's runtime type, so any screen that is not a
		// DailyActivity opens the instant reader.
		Intent intent = new Intent(activity, activity instanceof DailyActivity ? InfoBrowserActivity.class : InstantInfoBrowserActivity.class);
		intent.putExtra("catname", category);
		intent.putExtra("position", position);
		activity.startActivity(intent);
	}
}
