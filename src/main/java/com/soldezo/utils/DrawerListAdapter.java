/*
 * Supplies rows for a list of menu strings: a row is inflated from the drawer item layout only
 * when no recycled view is offered, and its text view is filled with the string at that position.
 */
package com.soldezo.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.soldezo.R;

import java.util.ArrayList;

public class DrawerListAdapter extends ArrayAdapter<String> {

	int layoutResourceId;
	Context context;
	ArrayList<String> menuItems;

	public DrawerListAdapter(Context context,
			int layoutResouceId, ArrayList<String> data) {
		super(context, layoutResouceId, data);
		this.layoutResourceId = layoutResouceId;
		this.context = context;
		this.menuItems = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;

		if (row == null) {
			row = LayoutInflater.from(getContext()).inflate(
					R.layout.drawer_list_item, null);
		}
		String text = menuItems.get(position);

		// A null entry skips the text update, so a recycled row keeps whatever text it already
		// shows.
		if (text != null) {
			TextView tv = (TextView) row.findViewById(R.id.listItem);
			tv.setText(text);
		}

		return row;
	}
}
