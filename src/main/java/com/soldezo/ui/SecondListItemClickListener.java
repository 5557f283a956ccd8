/*
 * Item listener for the second list, which shows one category; the category comes from the
 * screen's selected index.
 */
package com.soldezo.ui;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on an article of the selected category opens the daily (or instant) reader on it.
 */
class SecondListItemClickListener implements AdapterView.OnItemClickListener {
	private DailyActivity daily;
	private InstantActivity instant;

	SecondListItemClickListener(DailyActivity activity) {
		this.daily = activity;
	}

	SecondListItemClickListener(InstantActivity activity) {
		this.instant = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (daily != null) {
			// The position goes straight through as the reader's position, with no header or
			// section rows taken out.
			FirstListItemClickListener.openReader(daily, daily.sectionCodes[daily.dailySelectedIndex], position);
		} else {
			FirstListItemClickListener.openReader(instant, instant.categoryKeys[instant.instantSelectedIndex], position);
		}
	}
}
