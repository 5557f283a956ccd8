/*
 * Builds and drives two horizontally scrolling rows of image tabs, one for daily news and one for
 * instant news, for the activities that extend it. onCreate picks the icon and width arrays from
 * globalApp according to screen width. After its layout exists, a subclass calls setupDailyTabs or
 * setupInstantTabs, which fills the row's LinearLayout with one ImageView per label and may queue
 * a first scroll. selectDailyTab and selectInstantTab swap on and off icons, keep the selected
 * index in both a field and the container's tag, then call the onDailyTabChanged or
 * onInstantTabChanged hook. Scroll offsets reach each row as delayed Messages posted to that row's
 * Handler.
 */
package com.soldezo.ui;

import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.soldezo.R;

import java.util.ArrayList;
import java.util.List;

public class HScrollMenuActivity extends BaseTabActivity {
	//Daily news tab data
	public String[] dailyTabCodes;
	/**
	 * These are parallel arrays indexed by tab position. setupDailyTabs runs once per entry of
	 * dailyTabLabels and reads dailyTabWidths, dailyIconsOn and dailyIconsOff at the same index,
	 * so those arrays need at least as many entries.
	 */
	public String[] dailyTabLabels;
	public int[] dailyIconsOff;
	public int[] dailyIconsOn;	
	public int[] dailyTabWidths;
	
	//Instant news tab data
	public String[] instantTabCodes  = new String[]{"", "", "a", "b", "e", "d", "h", "c", "f"};
	/**
	 * The length of this array, nine, sets how many instant tabs setupInstantTabs creates. The
	 * instant icon and width arrays chosen in onCreate must have at least that many entries.
	 */
	public String[] instantTabLabels  = new String[]{"即時新聞", "", "香港", "國際", "中國", "經濟", "地產", "體育", "娛樂"};
	public int[] instantIconsOff;
	public int[] instantIconsOn;
	public int[] instantTabWidths;	
	
	/**
	 * Each container is child 0 of its scroll view. Its tag holds the index of the currently
	 * highlighted tab.
	 */
	LinearLayout dailyTabContainer;
	LinearLayout instantTabContainer;
	ImageView dailyPrevButton;
	ImageView instantPrevButton;
	ImageView dailyNextButton;
	ImageView instantNextButton;
	
	//Scroll components
	protected HorizontalScrollView dailyScroll = null;
	protected HorizontalScrollView instantScroll = null;
	/**
	 * Both start at 0. A subclass may change one before calling setup so that tab starts
	 * highlighted and scrolled into place, as InstantActivity does.
	 */
	protected int dailySelectedIndex = 0;
	protected int instantSelectedIndex= 0;
	
	//screen width
	int screenWidth;
	/**
	 * Sum of all tab widths in pixels, added up in setup. Tabs exceeding screenWidth make the next
	 * arrow visible.
	 */
	int dailyTotalWidth;
	int instantTotalWidth;
	/**
	 * Tab ImageViews in creation order, so get(i) is the view whose tag is i.
	 */
	public List dailyTabViews = new ArrayList();
	public List instantTabViews = new ArrayList();
	
	/**
	 * Finds the views through view when one is given, otherwise through the activity's own content
	 * view, so onCreate must have run first. Worked example with 100-pixel tabs on a 480-pixel
	 * screen: selected index 5 gives 500 - 240 = 260, which shows the previous arrow and posts a
	 * what=1 message carrying "260" after 200 ms. Index 2 gives 200 - 240 = -40, so nothing is
	 * posted.
	 */
	protected final void setupDailyTabs(View view){
		        
		Resources resources = this.getResources();
		screenWidth = this.getResources().getDisplayMetrics().widthPixels;
		
		if (view==null){
			dailyScroll = (HorizontalScrollView) findViewById(R.id.dailyhorizontalScroll);
		} else {
			dailyScroll = (HorizontalScrollView) view.findViewById(R.id.dailyhorizontalScroll);
		}
		
		dailyTabContainer = (LinearLayout) dailyScroll.getChildAt(0);
		
		if (view==null){
			dailyPrevButton = (ImageView) findViewById(R.id.daily_previous);
			dailyNextButton = (ImageView) findViewById(R.id.daily_next);
		} else {
			dailyPrevButton = (ImageView) view.findViewById(R.id.daily_previous);
			dailyNextButton = (ImageView) view.findViewById(R.id.daily_next);
		}
		
		int tabCount = dailyTabLabels.length;

		//Create and arrange tabs
		dailyScroll.setOnTouchListener(dailyTouchListener);
        for (int i=0; i<tabCount; i++)
        {
		   
		    ImageView tabImage = new ImageView(this);
			// Tab height is 60 when the application reports a screen wider than 480, otherwise 40.
			// This uses the same threshold onCreate uses to choose the large or small icon sets.
			if (globalApp.getScreenWidth() > 480) {
				tabImage.setLayoutParams(new LinearLayout.LayoutParams(dailyTabWidths[i],60));	
			} else { 
				tabImage.setLayoutParams(new LinearLayout.LayoutParams(dailyTabWidths[i],40));
			}
		    tabImage.setScaleType(ImageView.ScaleType.FIT_XY);
		    tabImage.setImageDrawable(resources.getDrawable(dailyIconsOn[i]));
		    // The tag is the tab's position. selectDailyTab reads it back to pick the matching
		    // icon.
		    tabImage.setTag(i);
		    
		    if (i==dailySelectedIndex)
        	{
		    	// Records the selected position on the container. selectDailyTab reads it to
		    	// switch the old tab's icon off.
		    	dailyTabContainer.setTag(i);
		    	tabImage.setImageDrawable(resources.getDrawable(dailyIconsOn[i]));
        	}
        	else
        	{
        		tabImage.setImageDrawable(resources.getDrawable(dailyIconsOff[i]));
        	}
        	
		    tabImage.setOnClickListener(dailyClickListener);
		    dailyTabContainer.addView(tabImage);
		    dailyTabViews.add(tabImage);
        }
        
        for (int i=0; i<tabCount; i++){
        	dailyTotalWidth = dailyTotalWidth + dailyTabWidths[i];
        }
        
        int scrollStep = 0;
        
        for (int i=0;i<dailySelectedIndex;i++){
        	scrollStep = scrollStep + dailyTabWidths[i]; 
        }
        
        // Subtracting half the screen width makes the offset place the selected tab's left edge
        // near the middle of the screen rather than at its left side.
        scrollStep = scrollStep - (screenWidth/2);
        
        if (dailyTotalWidth > screenWidth) {
        	dailyNextButton.setVisibility(View.VISIBLE);
        }
        if (scrollStep>0){
        	dailyPrevButton.setVisibility(View.VISIBLE);	
    		// The offset travels as a String in obj under what=1. dailyHandler receives it 200 ms
    		// later.
    		Message msgScroll = new Message();
    		msgScroll.what = 1;
    		msgScroll.obj = String.valueOf(scrollStep);
    		dailyHandler.sendMessageDelayed(msgScroll, 200);
        }
	}
	
	/**
	 * Same steps as setupDailyTabs, applied to the instant row, its fields, instantTouchListener,
	 * instantClickListener and instantHandler.
	 */
	protected final void setupInstantTabs(View view){
        
		Resources resources = this.getResources();
		screenWidth = this.getResources().getDisplayMetrics().widthPixels;
		
		if (view==null){
			instantScroll = (HorizontalScrollView) findViewById(R.id.instanthorizontalScroll);
		} else {
			instantScroll = (HorizontalScrollView) view.findViewById(R.id.instanthorizontalScroll);
		}
		
		instantTabContainer = (LinearLayout) instantScroll.getChildAt(0);
		
		if (view==null){
			instantPrevButton = (ImageView) findViewById(R.id.instant_previous);
			instantNextButton = (ImageView) findViewById(R.id.instant_next);
		} else {
			instantPrevButton = (ImageView) view.findViewById(R.id.instant_previous);
			instantNextButton = (ImageView) view.findViewById(R.id.instant_next);
		}
		
		int tabCount = instantTabLabels.length;

		//Create and arrange tabs
		instantScroll.setOnTouchListener(instantTouchListener);
        for (int i=0; i<tabCount; i++)
        {
		   
		    ImageView tabImage = new ImageView(this);
			if (globalApp.getScreenWidth() > 480) {
				tabImage.setLayoutParams(new LinearLayout.LayoutParams(instantTabWidths[i],60));	
			} else { 
				tabImage.setLayoutParams(new LinearLayout.LayoutParams(instantTabWidths[i],40));
			}
		    tabImage.setScaleType(ImageView.ScaleType.FIT_XY);
		    tabImage.setImageDrawable(resources.getDrawable(instantIconsOn[i]));
		    tabImage.setTag(i);
		    
		    if (i==instantSelectedIndex)
        	{
		    	instantTabContainer.setTag(i);
		    	tabImage.setImageDrawable(resources.getDrawable(instantIconsOn[i]));
        	}
        	else
        	{
        		tabImage.setImageDrawable(resources.getDrawable(instantIconsOff[i]));
        	}
        	
		    tabImage.setOnClickListener(instantClickListener);
		    instantTabContainer.addView(tabImage);
		    instantTabViews.add(tabImage);
        }
        
        for (int i=0; i<tabCount; i++){
        	instantTotalWidth = instantTotalWidth+ instantTabWidths[i];
        }
        
        int scrollStep = 0;
        
        for (int i=0;i<instantSelectedIndex;i++){
        	scrollStep = scrollStep + instantTabWidths[i]; 
        }
        
        scrollStep = scrollStep - (screenWidth/2);
        
        if (instantTotalWidth  > screenWidth) {
        	instantNextButton.setVisibility(View.VISIBLE);
        }
        if (scrollStep>0){
        	instantPrevButton.setVisibility(View.VISIBLE);	
    		Message msgScroll = new Message();
    		msgScroll.what = 1;
    		msgScroll.obj = String.valueOf(scrollStep);
    		instantHandler.sendMessageDelayed(msgScroll, 200);
        }
	}
	
	 /**
	  * Every in-range call posts a what=2 scroll message after 200 ms and an empty what=0 message
	  * after 500 ms, even when the tab is already selected. Only an actual change swaps icons and
	  * calls onDailyTabChanged. A negative offset is sent as its magnitude: index 1 with 100-pixel
	  * tabs on a 480-pixel screen gives 100 - 240 = -140, sent as "140".
	  */
	 public final void selectDailyTab(int tabIndex){

		 if (tabIndex >=0 && tabIndex <= dailyTabCodes.length){

		    int scrollStep = 0;
		    
		    for (int i=0;i<tabIndex;i++){
		    	scrollStep = scrollStep + dailyTabWidths[i]; 
		    }
		    
		    scrollStep = scrollStep - (screenWidth/2);
		    
	        if (dailyTotalWidth > screenWidth) {
	        	dailyNextButton.setVisibility(View.VISIBLE);
	        }
	        if (scrollStep>0){
	        	dailyPrevButton.setVisibility(View.VISIBLE);	
	        } 
	        
    		Message msgScroll = new Message();
    		msgScroll.what = 2;
    		msgScroll.obj = String.valueOf(Math.abs(scrollStep));
    		dailyHandler.sendMessageDelayed(msgScroll, 200);
    		
    		dailyHandler.sendEmptyMessageDelayed(0, 500);
    		
	        if (dailySelectedIndex != tabIndex){
		    	
		    	Resources resources = this.getResources();
		    	
		    	// The previous index comes from the container tag written in setupDailyTabs or by
		    	// an earlier call here, so setup must have run first.
		    	int lastSelscted = (Integer)dailyTabContainer.getTag();
		    	ImageView tmpView = (ImageView)dailyTabViews.get(lastSelscted);
		    	tmpView.setImageDrawable(resources.getDrawable(dailyIconsOff[lastSelscted]));
		    	ImageView selView = (ImageView)dailyTabViews.get(tabIndex);
		    	// The tag equals the list position, so newIndex is tabIndex.
		    	int newIndex = (Integer)selView.getTag();
		    	selView.setImageDrawable(resources.getDrawable(dailyIconsOn[newIndex]));
		    	
		    	dailyTabContainer.setTag(newIndex);
		    	// The field is updated before the hook runs so overriders read the new index.
		    	dailySelectedIndex = tabIndex;
		    	
		    	onDailyTabChanged();
		    }
 
		  } 
	 }
	 
	/**
	 * Mirrors selectDailyTab for the instant row. It posts to instantHandler and calls
	 * onInstantTabChanged only when the index changes.
	 */
	public final void selectInstantTab(int tabIndex){

		 if (tabIndex >=0 && tabIndex <= instantTabCodes.length){

		    int scrollStep = 0;
		    
		    for (int i=0;i<tabIndex;i++){
		    	scrollStep = scrollStep + instantTabWidths[i]; 
		    }
		    
		    scrollStep = scrollStep - (screenWidth/2);
		    
	        if (instantTotalWidth > screenWidth) {
	        	instantNextButton.setVisibility(View.VISIBLE);
	        }
	        if (scrollStep>0){
	        	instantPrevButton.setVisibility(View.VISIBLE);	
	        } 
	        
    		Message msgScroll = new Message();
    		msgScroll.what = 2;
    		msgScroll.obj = String.valueOf(Math.abs(scrollStep));
    		instantHandler.sendMessageDelayed(msgScroll, 200);
    		
    		instantHandler.sendEmptyMessageDelayed(0, 500);
    		
	        if (instantSelectedIndex != tabIndex){
		    	
		    	Resources resources = this.getResources();
		    	
		    	int lastSelscted = (Integer)instantTabContainer.getTag();
		    	ImageView tmpView = (ImageView)instantTabViews.get(lastSelscted);
		    	tmpView.setImageDrawable(resources.getDrawable(instantIconsOff[lastSelscted]));
		    	ImageView selView = (ImageView)instantTabViews.get(tabIndex);
		    	int newIndex = (Integer)selView.getTag();
		    	selView.setImageDrawable(resources.getDrawable(instantIconsOn[newIndex]));
		    	
		    	instantTabContainer.setTag(newIndex);
		    	instantSelectedIndex = tabIndex;
		    	
		    	onInstantTabChanged();
		    }
 
		  } 
	 }
	
	//Scrolls the daily menu so that the given tab moves towards the middle of the screen
	void centerDailyTab(View view){
		Rect visibleRect = new Rect();
		view.getLocalVisibleRect(visibleRect);
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		int displayWidth = this.getResources().getDisplayMetrics().widthPixels;
		int tabWidth = view.getWidth();
		int scrollStep;
		
		// getLocalVisibleRect gives the tab's visible part in its own coordinates. A positive left
		// with a full right edge means the tab is clipped on the left, and the offset scrolls back
		// past it: display 480, tab 100, left 30 gives margin 190 and offset -220. A zero left
		// means the tab is fully visible or clipped on the right, and the offset moves its centre
		// to the screen centre: on-screen x 400 gives 400 + 50 - 240 = 210. Any other rectangle
		// gives 0.
		if (visibleRect.left > 0 && visibleRect.right == tabWidth) {
			int margin = (displayWidth - tabWidth) / 2;
			scrollStep = -(visibleRect.left + margin);
		} else if (visibleRect.left == 0 && visibleRect.right == tabWidth || visibleRect.left == 0 && visibleRect.right < tabWidth) {
			scrollStep = location[0] + tabWidth / 2 - displayWidth / 2;
		} else {
			scrollStep = 0;
		}
		
		// The offset is posted as what=1 after 300 ms, and an empty what=0 message follows at 500
		// ms.
		Message msgScroll = new Message();
		msgScroll.what = 1;
		msgScroll.obj = String.valueOf(scrollStep);
		dailyHandler.sendMessageDelayed(msgScroll, 300);
		dailyHandler.sendEmptyMessageDelayed(0, 500);
	}
	
	//Scrolls the instant menu so that the given tab moves towards the middle of the screen
	void centerInstantTab(View view){
		Rect visibleRect = new Rect();
		view.getLocalVisibleRect(visibleRect);
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		int displayWidth = this.getResources().getDisplayMetrics().widthPixels;
		int tabWidth = view.getWidth();
		int scrollStep;
		
		// Same three cases and formulas as centerDailyTab, with results posted to instantHandler.
		if (visibleRect.left > 0 && visibleRect.right == tabWidth) {
			int margin = (displayWidth - tabWidth) / 2;
			scrollStep = -(visibleRect.left + margin);
		} else if (visibleRect.left == 0 && visibleRect.right == tabWidth || visibleRect.left == 0 && visibleRect.right < tabWidth) {
			scrollStep = location[0] + tabWidth / 2 - displayWidth / 2;
		} else {
			scrollStep = 0;
		}
		
		Message msgScroll = new Message();
		msgScroll.what = 1;
		msgScroll.obj = String.valueOf(scrollStep);
		instantHandler.sendMessageDelayed(msgScroll, 300);
		instantHandler.sendEmptyMessageDelayed(0, 500);
	}
	
	/**
	 * Empty hook for subclasses. selectDailyTab calls it only after dailySelectedIndex has
	 * changed.
	 */
	protected void onDailyTabChanged() {

	}
	
	/**
	 * Empty hook for subclasses. selectInstantTab calls it only after instantSelectedIndex has
	 * changed.
	 */
	protected void onInstantTabChanged() {

	}
	
	/**
	 * The listeners and handlers are field initialisers that receive this activity. They exist
	 * before onCreate, so the setup methods can attach them to the scroll views and each tab.
	 */
	private View.OnTouchListener dailyTouchListener  = new DailyTouchListener(this);
	
	Handler dailyHandler = new DailyHandler(this); 
	
	View.OnClickListener dailyClickListener = new DailyClickListener (this);
	
	private View.OnTouchListener instantTouchListener  = new InstantTouchListener(this);
	
	Handler instantHandler = new InstantScrollHandler(this); 
	
	View.OnClickListener instantClickListener = new InstantClickListener (this);
	
    /**
     * Only picks the data arrays and does not build any tabs. Subclasses call a setup method after
     * their own setContentView. A reported screen width above 480 selects every large array,
     * otherwise every small one.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);     
                
        // Tells the base class which view is the loading indicator.
        progressBarId = R.id.loading_progressbar;
        
        dailyTabCodes = globalApp.categoryCodes;
        dailyTabLabels = globalApp.categoryNames;
        
        if (globalApp.getScreenWidth() > 480){
	        dailyIconsOff = globalApp.dailyIconsOffLarge;
	        dailyIconsOn = globalApp.dailyIconsOnLarge;	
	        dailyTabWidths = globalApp.dailyTabWidthsLarge;
	        instantIconsOff = globalApp.instantIconsOffLarge;
	        instantIconsOn = globalApp.instantIconsOnLarge;
	        instantTabWidths = globalApp.instantTabWidthsLarge;  
        } else {
	        dailyIconsOff = globalApp.dailyIconsOffSmall;
	        dailyIconsOn = globalApp.dailyIconsOnSmall;	
	        dailyTabWidths = globalApp.dailyTabWidthsSmall;
	        instantIconsOff = globalApp.instantIconsOffSmall;
	        instantIconsOn = globalApp.instantIconsOnSmall;
	        instantTabWidths = globalApp.instantTabWidthsSmall;  
        }

        
	 }
	
}
