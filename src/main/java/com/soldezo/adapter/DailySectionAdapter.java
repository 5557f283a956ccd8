/*
 * Joins several child ListAdapters into one list, putting a header row with the section's icon
 * before each child's rows. locate maps a flat position to a section and a row within it, and
 * getItem, getView and the view type all go through it. Sections keep the order in which they were
 * added, and clearSections empties both parallel lists together.
 */
package com.soldezo.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.soldezo.utility.GlobalApp;

import java.util.ArrayList;
import java.util.List;

/**
 * One list of sections: each section is a header row showing the category's icon followed by the
 * rows of that category's adapter.
 */
public class DailySectionAdapter extends BaseAdapter {
	private Activity activity;
	/**
	 * Each entry is {category index, icon drawable id}, and entries line up one for one with
	 * adapters.
	 */
	private List<int[]> sections = new ArrayList<int[]>();
	private List<ListAdapter> adapters = new ArrayList<ListAdapter>();

	public DailySectionAdapter(GlobalApp app, Activity activity) {
		this.activity = activity;
	}

	public void addSection(int index, int icon, ListAdapter adapter) {
		sections.add(new int[] {index, icon});
		adapters.add(adapter);
	}

	public void clearSections() {
		sections.clear();
		adapters.clear();
	}

	/** The category index of the section that holds position. */
	public int getSectionIndex(int position) {
		// Returns the stored category index, not the section's place in the list.
		return sections.get(locate(position)[0])[0];
	}

	/** The row of position within its section, -1 for the section's header. */
	public int getRow(int position) {
		return locate(position)[1];
	}

	/**
	 * Each section takes its child's count plus one rows, the first being the header (row -1).
	 * With children of 2 and 3 rows, position 0 is section 0's header, positions 1-2 are its rows
	 * 0-1, 3 is section 1's header and 4-6 are its rows 0-2.
	 */
	private int[] locate(int position) {
		for (int s = 0; s < adapters.size(); s++) {
			int size = adapters.get(s).getCount() + 1;
			if (position < size) {
				return new int[] {s, position - 1};
			}
			position -= size;
		}
		// A position past the last section's rows, such as 7 in that example, lands here.
		throw new IndexOutOfBoundsException();
	}

	@Override
	public int getCount() {
		int count = 0;
		for (ListAdapter adapter : adapters) {
			count += adapter.getCount() + 1;
		}
		return count;
	}

	/** The icon id (an Integer) for a header, the category's item for a row. */
	@Override
	public Object getItem(int position) {
		int[] at = locate(position);
		return at[1] < 0 ? Integer.valueOf(sections.get(at[0])[1]) : adapters.get(at[0]).getItem(at[1]);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 0 is a header and type 1 a child row. Every child's rows share type 1, so a child's
		// getView may be handed a row view made by another section's adapter.
		return getRow(position) < 0 ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int[] at = locate(position);
		if (at[1] >= 0) {
			return adapters.get(at[0]).getView(at[1], convertView, parent);
		}
		// A header reuses convertView only when it is already an ImageView; anything else gets a
		// new one.
		ImageView header = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(activity);
		header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		header.setImageResource(sections.get(at[0])[1]);
		return header;
	}
}
