/*
 * Pages a ViewPager through a fixed array of drawable resource IDs, inflating one image layout per
 * page and removing it when the pager discards it.
 */
package com.soldezo.utils;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.soldezo.R;

public class ViewPageAdapter extends PagerAdapter {

	public Context context;
	public LayoutInflater inflater;
	public int[] backgrounds;

	public ViewPageAdapter(Context context, int[] backgrounds) 
	{
		super();
		this.context = context;
		this.backgrounds = backgrounds;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The adapter has one page per entry in backgrounds.
		return backgrounds.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		// Pages match by identity, because instantiateItem returns the inflated layout itself as
		// the page key.
		return view == (LinearLayout) obj;
	}

	@Override
	public Object instantiateItem(ViewGroup collection, int position) {

		// Inflated without a parent and added to the pager by hand. The layout root must be a
		// LinearLayout holding an ImageView pager_main_img.
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.view_item, null);

		ImageView imgView = (ImageView) layout.findViewById(R.id.pager_main_img);
		imgView.setImageResource(backgrounds[position]);

		ViewPager vp = (ViewPager) collection;
		vp.addView(layout);

		return layout;
	}

	@Override
	public void destroyItem(ViewGroup collection, int position, Object obj) 
	{
		((ViewPager) collection).removeView((LinearLayout) obj);
	}

}
