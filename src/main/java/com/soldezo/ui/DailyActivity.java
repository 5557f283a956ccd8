/*
 * Daily news screen whose ViewFlipper has two pages. The first list shows one section per category
 * from index 2 up through DailySectionAdapter. The second list, built in code, shows the selected
 * category's articles. Articles come from the Hashtable globalApp.dailyNews, keyed by category
 * code. applyPendingSections moves downloaded data into that table, flags both screens and calls
 * refreshContent. Other screens steer this one through GlobalApp: selectedDailyCategory is read in
 * onCreate, pendingDailyChild and pendingDailyTab in onResume.
 */
package com.soldezo.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.soldezo.R;
import com.soldezo.adapter.ArticleAdapter;
import com.soldezo.adapter.DailySectionAdapter;
import com.soldezo.customization.PullToRefreshListView;
import com.soldezo.data.DailyDownloader;

import java.util.ArrayList;
import java.util.Hashtable;

public class DailyActivity extends HScrollMenuActivity {
	// 首先初始化自身所有的成员变数
	private ViewFlipper flipper;
	PullToRefreshListView firstList;
	PullToRefreshListView secondList = null;
	ArticleAdapter articleAdapter;
	DailySectionAdapter sectionAdapter;
	DailyDownloader sectionLoader;
	/**
	 * Maps a category code to an ArrayList of articles. After onCreate or refreshContent it is the
	 * same table object as globalApp.dailyNews.
	 */
	Hashtable cachedSections;
	/**
	 * Read only by applyPendingSections; when it is null, that method changes nothing.
	 */
	Hashtable pendingSections;
	public String[] sectionCodes;
	public String[] sectionLabels;
	private Handler handler;

	// 把下载好的分类资料存入快取并刷新画面
	static void applyPendingSections(DailyActivity activity) {
		boolean updated = false;
		if (activity.pendingSections != null) {
			// One table becomes both the app-wide cache and this screen's cache. The
			// refreshContent call later re-reads it from globalApp.dailyNews.
			activity.globalApp.dailyNews = activity.cachedSections = activity.pendingSections;
			updated = true;
		}
		if (updated) {
			// firstNeedsRefresh makes FirstActivity rebuild on its next onResume. refreshContent
			// clears dailyNeedsRefresh right after it is set here.
			activity.globalApp.firstNeedsRefresh = true;
			activity.globalApp.dailyNeedsRefresh = true;
			activity.refreshContent();
		}
	}

	// 然后是Activity标准倡议方法
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dailyactivity);
		
		// Called after setContentView, because loadBanner looks up the banner layout in this
		// content.
		this.loadBanner();
		
		// Keys of cachedSections are the entries of sectionCodes, which come from categoryCodes.
		cachedSections = globalApp.dailyNews;
		sectionCodes = globalApp.categoryCodes;
		sectionLabels = globalApp.categoryNames;
		
		flipper = (ViewFlipper) this.findViewById(R.id.daily_flipper);

		// -1 means no category was chosen elsewhere, so the inherited dailySelectedIndex is kept.
		if (globalApp.selectedDailyCategory != -1) {
			dailySelectedIndex = globalApp.selectedDailyCategory;
		}
		
		handler = new SectionHandler(this);
		sectionLoader = new DailyDownloader(handler, this);
		firstList = (PullToRefreshListView) findViewById(R.id.daily_first_ListView);
		sectionAdapter = new DailySectionAdapter(globalApp, this);
		firstList.setOnScrollListener(new FirstListScrollListener(this));
		firstList.setRefreshListener(new FirstListRefreshListener(this));
		firstList.setOnItemClickListener(new FirstListItemClickListener(this));

		// Only indices from 2 up get a section. With 6 names, sections 2 to 5 are built.
		// dailyIconsOff needs at least as many entries as sectionCodes.
		for (int i = 2; i < sectionCodes.length; i++) {
			ArticleAdapter adapter = new ArticleAdapter(globalApp, this);
			if (cachedSections != null) {
				// A code with no entry in the table gives the adapter a null list.
				adapter.setArticles((ArrayList) cachedSections.get(sectionCodes[i]));
			} else {
				adapter.setArticles(null);
			}
			adapter.prepare();
			sectionAdapter.addSection(i, dailyIconsOff[i], adapter);
		}
		
		firstList.setAdapter(sectionAdapter);
		setupDailyTabs(null);
		
		LinearLayout list = (LinearLayout) this.findViewById(R.id.listviewcontainer);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		if (secondList != null) {
			list.removeView(secondList);
		}
		// The second list is created in code and fills listviewcontainer. Its adapter is set at
		// the end of onCreate, once the listeners are attached.
		secondList = new PullToRefreshListView(this);
		secondList.setCacheColorHint(Color.TRANSPARENT);
		secondList.setDrawSelectorOnTop(false);
		secondList.setDivider(this.getResources().getDrawable(R.drawable.list_divider_line));
		list.addView(secondList, params);
		
		articleAdapter = new ArticleAdapter(globalApp, this);
		if (cachedSections != null) {
			// dailySelectedIndex must be a valid index into sectionCodes. A missing key gives the
			// adapter null.
			articleAdapter.setArticles((ArrayList) cachedSections.get(sectionCodes[dailySelectedIndex]));
		} else {
			articleAdapter.setArticles(null);
		}
		
		secondList.setOnScrollListener(new SecondListScrollListener(this));
		secondList.setRefreshListener(new SecondListRefreshListener(this));
		secondList.setOnItemClickListener(new SecondListItemClickListener(this));
		secondList.setAdapter(articleAdapter);
		
		// dailyReady tells FirstActivity to send later choices through pendingDailyTab instead of
		// selectedDailyCategory. refreshingList 0 means no list is mid-refresh.
		globalApp.dailyReady = true;
		refreshingList = 0;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On the second page, Back returns to the first page and is consumed. On the first page it
		// goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && flipper.getDisplayedChild() == 1) {
			flipper.showPrevious();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}	
	
	@Override
	public final void onTabSelected(int tab) {
		// tab is compared with the dailyIconsOff entries. For example, tab equal to
		// dailyIconsOff[3] selects index 3 and flips to the next page. An unknown value does
		// nothing.
		int selectedIndex = -1;
		for (int i = 0; i < dailyIconsOff.length; i++) {
			if (dailyIconsOff[i] == tab) {
				selectedIndex = i;
				break;
			}
		}

		if (selectedIndex != -1) {
			flipper.showNext();
			this.selectDailyTab(selectedIndex);
		}
	}

	@Override
	public final void refreshContent() {
		// Sections are rebuilt from scratch instead of updating existing adapters. The null checks
		// let this run before onCreate has created the adapters.
		cachedSections = globalApp.dailyNews;
		if (sectionAdapter != null) {
			sectionAdapter.clearSections();
			for (int i = 2; i < sectionCodes.length; i++) {
				ArticleAdapter adapter = new ArticleAdapter(globalApp, this);
				if (cachedSections != null) {
					adapter.setArticles((ArrayList) cachedSections.get(sectionCodes[i]));
				} else {
					adapter.setArticles(null);
				}
				adapter.prepare();
				sectionAdapter.addSection(i, dailyIconsOff[i], adapter);
			}
			sectionAdapter.notifyDataSetChanged();
		}

		if (articleAdapter != null) {
			if (cachedSections != null) {
				articleAdapter.setArticles((ArrayList) cachedSections.get(sectionCodes[dailySelectedIndex]));
			} else {
				articleAdapter.setArticles(null);
			}
			
			articleAdapter.notifyDataSetChanged();
		}

		// Cleared so that onResume does not refresh again until applyPendingSections sets it.
		globalApp.dailyNeedsRefresh = false;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Value 3 marks the first list and 4 the second. Pausing ends that list's pull-to-refresh,
		// and the reset forgets it.
		if (refreshingList == 3) {
			firstList.completeRefresh();
		} else if (refreshingList == 4) {
			secondList.completeRefresh();
		}
		
		refreshingList = 0;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (globalApp.dailyNeedsRefresh) {
			refreshContent();
		}
		
		// pendingDailyChild picks the flipper page, and pendingDailyTab is applied only together
		// with it. Both are reset to -1 so each request is applied once.
		if (globalApp.pendingDailyChild != -1) {
			int index = globalApp.pendingDailyChild;
			
			flipper.setDisplayedChild(index);
			globalApp.pendingDailyChild = -1;
			
			if (globalApp.pendingDailyTab != -1) {
				index = globalApp.pendingDailyTab;
				globalApp.pendingDailyTab = -1;
				this.selectDailyTab(index);
			}
		}
	}
	
	@Override
	protected final void onDailyTabChanged() {
		// Index 0 returns to the section page. Every index except 1, including 0, reloads the
		// second list. For example, index 3 loads cachedSections.get(sectionCodes[3]).
		if (dailySelectedIndex == 0) {
			flipper.setDisplayedChild(0);
		}

		if (dailySelectedIndex != 1) {
			if (cachedSections != null) {
				articleAdapter.setArticles((ArrayList) cachedSections.get(sectionCodes[dailySelectedIndex]));
			} else {
				articleAdapter.setArticles(null);
			}
			articleAdapter.notifyDataSetChanged();
		}
	}
}
