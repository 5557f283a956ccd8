/*
 * Backs an expandable list of category groups with a checkbox on each header and each child,
 * keeping every tick in the shared checkBoxStatus map rather than in the views. Group titles come
 * from listDataHeader, and listDataChild maps each title to its Category list. A header's key is
 * its group index, such as "1", and a child's key joins group and child index with an underscore,
 * such as "1_2". Header clicks and updateCheckBoxStatus change the map and call
 * notifyDataSetChanged, so getGroupView and getChildView rebind the checkboxes from it; a missing
 * key reads as unchecked.
 */
package com.soldezo.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.soldezo.R;
import com.soldezo.model.Category;

import java.util.List;
import java.util.Map;

public class ExpandableListAdapter extends BaseExpandableListAdapter{

	private Context ctx;
	private List<String> listDataHeader; // header titles
	// child data in format of header title, child title
	private Map<String, List<Category>> listDataChild;
	public CheckBox cb;
	/**
	 * Holds the caller's map object, which getCheckBoxStatus hands back, so changes made here are
	 * visible to the caller.
	 */
	public Map<String, Boolean> checkBoxStatus;

	public ExpandableListAdapter(Context ctx, List<String> listDataHeader, Map<String, List<Category>> listDataChild, Map<String, Boolean> checkBoxStatus) {
		this.ctx = ctx;
		this.listDataHeader = listDataHeader;
		this.listDataChild = listDataChild;
		this.checkBoxStatus = checkBoxStatus;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return this.listDataChild.get(this.listDataHeader.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		

		final Category cat = (Category) getChild(groupPosition, childPosition);
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this.ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.list_item, null);
		}

		TextView txtListChild = (TextView) convertView.findViewById(R.id.lblListItem);

		txtListChild.setText(cat.name);

		CheckBox cb = (CheckBox) convertView.findViewById(R.id.item_cb);

		cb.setTag(cat.id);

		// Both branches are needed because a converted view still shows the previous row's checked
		// state.
		if (this.checkBoxStatus.get(groupPosition+"_"+childPosition) != null && this.checkBoxStatus.get(groupPosition+"_"+childPosition)) {

			cb.setChecked(true);

		}else{
			cb.setChecked(false);
		}

		return convertView;
	}

	/**
	 * Toggles one child's key. Unchecking also clears the header; checking sets the header only
	 * when every child of the group is true. Example: with 0_0 and 0_1 already true in a
	 * three-child group, checking 0_2 lets the loop find all three true and sets "0" to true.
	 */
	public void updateCheckBoxStatus(int groupPosition, int childPosition) {
		String checkbox_key = groupPosition+"_"+childPosition;
		Boolean hasAllChildChecked = true;
		if (this.checkBoxStatus.get(checkbox_key) != null && this.checkBoxStatus.get(checkbox_key)) {

			this.checkBoxStatus.put(checkbox_key, false);
			this.checkBoxStatus.put(groupPosition+"", false);

		}else{

			this.checkBoxStatus.put(checkbox_key, true);

            // check size of child if all child is checked then head checkbox true
			for (int i = 0;i<this.listDataChild.get(this.listDataHeader.get(groupPosition)).size();i++ ) {
				
				// A child with no entry yet counts as unchecked, so the header stays off.
				if (!(this.checkBoxStatus.get(groupPosition +"_" + i) != null && this.checkBoxStatus.get(groupPosition+"_"+i))) {
					hasAllChildChecked = false;
				}
				
			}

			if (hasAllChildChecked) {
				this.checkBoxStatus.put(groupPosition+"", true);
			}
		}

		ExpandableListAdapter.this.notifyDataSetChanged();
	}

	public Map<String, Boolean> getCheckBoxStatus() {
		return this.checkBoxStatus;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return this.listDataChild.get(this.listDataHeader.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.listDataHeader.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this.listDataHeader.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		String headerTitle = (String) getGroup(groupPosition);
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this.ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.list_group, null);
		}

		
		TextView lblListHeader = (TextView) convertView.findViewById(R.id.ListHeader);
		lblListHeader.setTypeface(null, Typeface.BOLD);
		lblListHeader.setText(headerTitle+this.ctx.getResources().getString(R.string.offline_header_pofix));

		// set checkbox status
		CheckBox cb = (CheckBox) convertView.findViewById(R.id.header_cb);
		// Final so the click listener, which is replaced on every bind, uses this bind's group
		// position even when the view is recycled.
		final String groupPos = groupPosition+"";

		if (this.checkBoxStatus.get(groupPos) != null && this.checkBoxStatus.get(groupPos)) {

			cb.setChecked(true);

		}else{
			cb.setChecked(false);
		}
		
		cb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// A click sets the header and all of its children to the opposite of the header's
				// current state; a missing header key counts as unchecked, so the first click
				// checks everything.
				if (checkBoxStatus.get(groupPos) != null && checkBoxStatus.get(groupPos)) {

					checkBoxStatus.put(groupPosition+"", false);  // manage the checkbox of the group


					// update status of child check box
					for (int i = 0; i < listDataChild.get(listDataHeader.get(groupPosition)).size(); i++) {
						checkBoxStatus.put(groupPos+"_"+i, false);
					}

				}else{
					checkBoxStatus.put(groupPos, true);  // manage the checkbox of the group

					// update status of child check box
					for (int i = 0; i < listDataChild.get(listDataHeader.get(groupPosition)).size(); i++) {
						checkBoxStatus.put(groupPos+"_"+i, true);
					}
				}
				ExpandableListAdapter.this.notifyDataSetChanged();
			}
		});

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
