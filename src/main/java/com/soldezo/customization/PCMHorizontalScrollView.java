/*
 * Horizontal scroll view that calls BaseActivity.onStaticInit() on every scroll change, before the
 * default handling.
 */
package com.soldezo.customization;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import com.soldezo.ui.BaseActivity;

public class PCMHorizontalScrollView extends HorizontalScrollView {
	
	BaseActivity activity = null;
	
	public PCMHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onScrollChanged(int h, int v, int oldh, int oldv) {
		BaseActivity.onStaticInit();
		super.onScrollChanged(h, v, oldh, oldv);
	}
	
}
