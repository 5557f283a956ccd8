/*
 * Shows a swipeable ViewPager with no title bar; ViewPageAdapter builds its pages from a fixed
 * list of drawables.
 */
package com.soldezo.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Window;

import com.soldezo.R;
import com.soldezo.utils.ViewPageAdapter;

/**
 * The tutorial: pages of pictures to swipe through.
 */
public class Tutorial extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tutorial);
		ViewPager pager = (ViewPager) findViewById(R.id.tutorial_pager);
		// Pages follow the array's order, with tutorial_1 first; a new page needs its drawable
		// added here.
		pager.setAdapter(new ViewPageAdapter(this, new int[] { R.drawable.tutorial_1, R.drawable.tutorial_2 }));
	}
}
