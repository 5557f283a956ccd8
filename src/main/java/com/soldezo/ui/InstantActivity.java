/*
 * Instant-news screen built on the instant tab row from HScrollMenuActivity. A ViewFlipper holds a
 * pull-to-refresh list of category sections and a second list showing the single category chosen
 * by the tab row. All articles come from globalApp.instantNews, a Hashtable from category code to
 * a List. applyPendingArticles swaps in a new table, and refreshContent rebuilds every adapter
 * from it. onTabSelected turns a tapped section icon into a tab index, flips to the second list
 * and selects that tab, while the back key flips back. onResume applies refresh requests and
 * pending child and tab choices left in globalApp.
 */
package com.soldezo.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.soldezo.R;
import com.soldezo.adapter.DailySectionAdapter;
import com.soldezo.adapter.InstantNewsAdapter;
import com.soldezo.customization.PullToRefreshListView;
import com.soldezo.data.InstantDownloader;

import java.util.Hashtable;
import java.util.List;

public class InstantActivity extends HScrollMenuActivity {
	
	private ViewFlipper tabFlipper;
	private Handler loadHandler;
	
	/**
	 * firstList shows the section overview. secondList is created in onCreate and shows one
	 * category.
	 */
	PullToRefreshListView firstList;
	DailySectionAdapter sectionAdapter;
	PullToRefreshListView secondList = null;
	
	InstantNewsAdapter listAdapter;
	
	/**
	 * Maps a category code from categoryKeys to its article List. It may be null, in which case
	 * adapters receive null.
	 */
	Hashtable articlesByCategory;	
	Hashtable pendingArticles;
	/**
	 * Indexed like the instant tabs. Section building starts at index 2, so entries 0 and 1 never
	 * become sections.
	 */
	public String[] categoryKeys;	
	public String[] categoryNames;
	
	InstantDownloader articleLoader;
	
	//Publishes the pending articles and refreshes the lists
	void applyPendingArticles(){
		boolean updated = false;
		
		// Nothing changes when no articles are pending. Afterwards articlesByCategory and
		// globalApp.instantNews refer to the same table.
		if (pendingArticles != null) {
			globalApp.instantNews = articlesByCategory = pendingArticles;
			updated = true;
		}
		
		if (updated) {
			// Both flags are set before refreshContent, which clears instantNeedsRefresh again and
			// leaves firstNeedsRefresh set for other readers.
			globalApp.firstNeedsRefresh = true;
			globalApp.instantNeedsRefresh = true;
			refreshContent();
		}
	}
	
	/**
	 * Index 0 flips back to the section list. Every index except 1, including 0, loads that
	 * category's articles into listAdapter; index 1 leaves the list as it is.
	 */
	@Override
	protected final void onInstantTabChanged(){

		if (instantSelectedIndex == 0 ) {	
			tabFlipper.setDisplayedChild(0);			
		}
		if (instantSelectedIndex != 1) {

			if (articlesByCategory != null) {
				listAdapter.setArticles((List)articlesByCategory.get(categoryKeys[instantSelectedIndex]));
			} else {
				listAdapter.setArticles(null);
			}
			listAdapter.notifyDataSetChanged();
		}
	}
		
	/**
	 * iconId is matched against instantIconsOff, the same ids used as section icons. The first
	 * match wins and unknown ids are ignored. The flipper advances before selectInstantTab so the
	 * category list is showing when onInstantTabChanged runs.
	 */
	@Override
	public final void onTabSelected(int iconId){
		int index=-1;

		for (int i=0; i<instantIconsOff.length; i++){
			if (instantIconsOff[i] == iconId){
				index = i;
				break;
			}
		}
		
		if (index != -1) {
			tabFlipper.showNext();
			selectInstantTab(index);
		}
	}
	
	/**
	 * Re-reads globalApp.instantNews, so refreshing the section list and the category list needs
	 * no other argument, then clears instantNeedsRefresh.
	 */
	@Override
	public final void refreshContent(){

		articlesByCategory = globalApp.instantNews;
		
		if (sectionAdapter != null) { 
			sectionAdapter.clearSections();
			
			
			// Starts at 2 like the loop in onCreate. Each section shows at most 5 articles and
			// uses the tab's off icon as its id.
			for (int i=2; i<categoryKeys.length; i++){
				InstantNewsAdapter adapter = new InstantNewsAdapter(globalApp,this);
				
				if (articlesByCategory != null) {
					adapter.setArticles((List)articlesByCategory.get(categoryKeys[i]));
				} else {
					adapter.setArticles(null);
				}
				
				adapter.setMaxItems(5);
				sectionAdapter.addSection(i, instantIconsOff[i], adapter);
			}
			
			sectionAdapter.notifyDataSetChanged();
		}
		
		if (listAdapter != null) {
			
			if (articlesByCategory != null) {
				listAdapter.setArticles((List)articlesByCategory.get(categoryKeys[instantSelectedIndex]));
			} else {
				listAdapter.setArticles(null);
			}
			
			listAdapter.notifyDataSetChanged();
			
		}

		globalApp.instantNeedsRefresh = false;
		
	}
			
	/**
	 * Order matters: setContentView must precede the view lookups, and categoryKeys must be set
	 * before the section loop. A selectedInstantCategory other than -1 replaces the starting tab
	 * index before setupInstantTabs, so that tab starts highlighted and its list is loaded below.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);     
        
        setContentView(R.layout.instantactivity);
        
        loadBanner();
    
        articlesByCategory = globalApp.instantNews;
        
		categoryKeys = globalApp.instantCodes;	
		categoryNames = globalApp.categoryNames;
        
        tabFlipper = (ViewFlipper)findViewById(R.id.instant_flipper);

        if (globalApp.selectedInstantCategory != -1) {
        	instantSelectedIndex = globalApp.selectedInstantCategory;
        }
        
        loadHandler = new InstantHandler(this);
        articleLoader = new InstantDownloader(loadHandler, this);
        
    	firstList = (PullToRefreshListView)findViewById(R.id.instant_first_ListView);    	             
        sectionAdapter = new DailySectionAdapter(globalApp, this);

        firstList.setOnScrollListener(new FirstListScrollListener(this));
        
        //Refresh event handler
        firstList.setRefreshListener(new FirstListRefreshListener(this));
        
        firstList.setOnItemClickListener(new FirstListItemClickListener(this));
        
        for (int i=2; i<categoryKeys.length; i++){
			InstantNewsAdapter adapter = new InstantNewsAdapter(globalApp,this);
			if (articlesByCategory != null) {
				adapter.setArticles((List)articlesByCategory.get(categoryKeys[i]));
			} else {
				adapter.setArticles(null);
			}
			
			adapter.setMaxItems(5);
			sectionAdapter.addSection(i, instantIconsOff[i], adapter);       	
			
		}
    	
    	firstList.setAdapter(sectionAdapter);
   		
   		//Instant tabs 
		setupInstantTabs(null);
		
        LinearLayout listViewContainer = (LinearLayout) findViewById(R.id.listviewcontainer);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
        
        if(secondList != null)
        	listViewContainer.removeView(secondList);
        
        // The second list is built in code and added to the container to fill it in both
        // directions.
        secondList = new PullToRefreshListView(this);	
        secondList.setCacheColorHint(Color.TRANSPARENT);
        secondList.setDrawSelectorOnTop(false);
        secondList.setDivider(getResources().getDrawable(R.drawable.list_divider_line));
        
        listViewContainer.addView(secondList, lp);

        listAdapter = new InstantNewsAdapter(globalApp, this);
		
        if (articlesByCategory != null) {
			listAdapter.setArticles((List)articlesByCategory.get(categoryKeys[instantSelectedIndex]));
		} else {
			listAdapter.setArticles(null);
		}

        
        secondList.setOnScrollListener(new SecondListScrollListener(this));
        
        secondList.setRefreshListener(new SecondListRefreshListener(this));

        secondList.setOnItemClickListener(new SecondListItemClickListener(this));
        
        secondList.setAdapter(listAdapter);
        
        // Marks the instant screen as built in the shared application object.
        globalApp.instantReady = true;  
        
        // No list refresh is pending on a fresh screen.
        refreshingList = 0;
    }
    
	/**
	 * Back on the category list returns to the section list and consumes the key. Any other key,
	 * or back on the section list, gets the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		
		//Handle the back button of the details view
		if(keyCode == KeyEvent.KEYCODE_BACK)
        {        
			if (tabFlipper.getDisplayedChild() == 1) {
				tabFlipper.showPrevious();
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
        }   
		else
		{
	        return super.onKeyDown(keyCode, event);
		}	
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// refreshingList 3 finishes a pending refresh on firstList and 4 on secondList. It is then
		// cleared.
		if (refreshingList == 3) {			
			firstList.completeRefresh();		
		}
		
		if (refreshingList == 4) {			
			secondList.completeRefresh();		
		}
		
		refreshingList = 0;
		
	}
	
	/**
	 * A pending child, then a pending tab, is applied at most once, because each is reset to -1
	 * before acting. A pending tab is only looked at when a pending child exists.
	 */
	@Override
    protected void onResume(){
		super.onResume();
		
		if (globalApp.instantNeedsRefresh) {
			refreshContent();
		} 

		if (globalApp.pendingInstantChild != -1){
			
			int childIndex = globalApp.pendingInstantChild;
			tabFlipper.setDisplayedChild(childIndex);
			globalApp.pendingInstantChild = -1;
			
			if (globalApp.pendingInstantTab != -1){
				int instantTabIndex =globalApp.pendingInstantTab;
				globalApp.pendingInstantTab = -1;
				selectInstantTab(instantTabIndex);
			}
		}
		
	}
}
