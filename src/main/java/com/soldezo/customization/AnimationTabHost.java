/*
 * TabHost that counts its added tabs and, once enableAnimation() has been called, slides the old
 * view out and the new view in on each tab change. Direction follows the index change, except that
 * moving from last to first counts as forward and moving from first to last counts as backward.
 */
package com.soldezo.customization;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TabHost;

import com.soldezo.R;

public class AnimationTabHost extends TabHost {
	private Animation slideLeftIn;
	private Animation slideLeftOut;
	private Animation slideRightIn;
	private Animation slideRightOut;
	/**
	 * Counted only through the addTab override; setCurrentTab uses it to detect the wrap between
	 * last and first.
	 */
	private int tabCount=0;
	private boolean animationEnabled;

	public AnimationTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);

		slideLeftIn = AnimationUtils.loadAnimation(context,R.anim.tab_slide_left_in);
        slideLeftOut = AnimationUtils.loadAnimation(context,R.anim.tab_slide_left_out);
        slideRightIn = AnimationUtils.loadAnimation(context,R.anim.tab_slide_right_in);
        slideRightOut = AnimationUtils.loadAnimation(context,R.anim.tab_slide_right_out);
        
        // Off until enableAnimation() is called, so tab changes do not animate by default.
        animationEnabled = false;
	}
	
	public final void enableAnimation(){
	    animationEnabled = true;
	}
 
    @Override
    public void addTab (TabSpec tabSpec) {
        tabCount++;
        super.addTab(tabSpec);
    }
 
    @Override
    public void setCurrentTab (int index) {
        // Read before super.setCurrentTab changes it, so both the outgoing and incoming blocks
        // compare against the old index.
        int mPreviousTabPosition = this.getCurrentTab();
        
        // animate out
        if(getCurrentView() != null && animationEnabled) {
        	// last to first
	        if (mPreviousTabPosition == (tabCount - 1) && index == 0) {
	            this.getCurrentView().startAnimation(slideLeftOut);
	            
	        // first to last
	        } else if (mPreviousTabPosition == 0 && index == (tabCount - 1)) {
	            this.getCurrentView().startAnimation(slideRightOut);
	            
	        } else if (index > mPreviousTabPosition) {
	            this.getCurrentView().startAnimation(slideLeftOut);
	            
	        } else if (index < mPreviousTabPosition) {
	            this.getCurrentView().startAnimation(slideRightOut);
	        }
        }
 
        // Between the two blocks this call swaps getCurrentView() from the outgoing view to the
        // incoming one.
        super.setCurrentTab(index);
 
        // animate in
        if(getCurrentView() != null && animationEnabled) {
        	// last to first
	        if (mPreviousTabPosition == (tabCount - 1) && index == 0) {
	            this.getCurrentView().startAnimation(slideLeftIn);
	            
	        // first to last
	        } else if (mPreviousTabPosition == 0 && index == (tabCount - 1)) {
	            this.getCurrentView().startAnimation(slideRightIn);
	            
	        } else if (index > mPreviousTabPosition) {
	            this.getCurrentView().startAnimation(slideLeftIn);
	            
	        } else if (index < mPreviousTabPosition) {
	            this.getCurrentView().startAnimation(slideRightIn);
	        }
        }
    }

}
