/*
 * Front screen showing up to 10 instant articles under a header. The header holds the first daily
 * article's title and description, a fixed image and the instant and daily tab strips. Data come
 * from GlobalApp.dailyNews and instantNews under the key "a". refreshContent reloads them when
 * firstNeedsRefresh is set and then clears the flag. Choosing a daily or instant tab writes
 * pending fields in GlobalApp, then switches the main activity to tab 1 or 2. openDailyBrowser
 * opens InfoBrowserActivity at the first article of category code 2.
 */
package com.soldezo.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.soldezo.R;
import com.soldezo.adapter.InstantNewsAdapter;
import com.soldezo.loader.ImageLoader;
import com.soldezo.model.Article;

import java.util.Hashtable;
import java.util.List;

public class FirstActivity extends HScrollMenuActivity {
	// 首先初始化自身所有的成员变数
	private String imageUrl = "http://images.news.example/news/images/daily/f05_310.jpg";
	boolean imageEnabled;
	TextView titleView;
	TextView descriptionView;
	ImageView headerImage;
	ImageLoader imageLoader;
	Hashtable cachedDaily;
	Hashtable cachedInstant;
	InstantNewsAdapter instantAdapter;
	ListView instantList;
	List articles = null;
	View headerView = null;

	// 开启第三个分类首篇文章的浏览页
	static void openDailyBrowser(FirstActivity activity) {
		Bundle bundle = new Bundle();
		bundle.putInt("position", 0);
		// Opens the browser at position 0 of categoryCodes[2], so categoryCodes needs at least
		// three entries.
		bundle.putString("catname", activity.globalApp.categoryCodes[2]);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(activity, InfoBrowserActivity.class);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.tab_slide_left_in, R.anim.tab_slide_right_out);
	}

	// 然后是Activity标准倡议方法
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.firstactivity);
		// Set before anything can call setProgressVisibility, which looks the bar up by this id.
		progressBarId = R.id.loading_progressbar;
		
		this.loadBanner();

		imageEnabled = globalApp.isShowPicture();
		imageLoader = new ImageLoader(this);
		imageLoader.init();
		cachedDaily = globalApp.dailyNews;
		cachedInstant = globalApp.instantNews;

		instantList = (ListView) this.findViewById(R.id.instant_ListView);
		instantAdapter = new InstantNewsAdapter(globalApp, this);
		// A missing table, or a table without an "a" entry, gives the adapter null.
		if (cachedInstant != null && cachedInstant.get("a") != null) {
			instantAdapter.setArticles((List) cachedInstant.get("a"));
		} else {
			instantAdapter.setArticles(null);
		}
		instantAdapter.setMaxItems(10);

		instantList.setOnItemClickListener(new InstantItemClickListener(this));

		// headerView is null on a new instance, so the header is inflated once. It is added before
		// setAdapter, which ListView on older Android versions requires.
		if (headerView == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			headerView = inflater.inflate(R.layout.firstactivity_listview_header, null);
			setupInstantTabs(headerView);
			setupDailyTabs(headerView);
			this.titleView = (TextView) this.headerView.findViewById(R.id.daily_title);
			this.descriptionView = (TextView) this.headerView.findViewById(R.id.daily_description);
			this.headerImage = (ImageView) this.headerView.findViewById(R.id.daily_image);
			
			this.headerImage.setOnClickListener(new HeaderImageClickListener(this));
			this.titleView.setOnClickListener(new HeaderTitleClickListener(this));
			this.descriptionView.setOnClickListener(new HeaderDescriptionClickListener(this));
			instantList.addHeaderView(this.headerView);
		}
		
		instantList.setAdapter(instantAdapter);

		// The header is filled only when the daily table exists. Title and description also need a
		// non-empty "a" list, but the image does not.
		if (cachedDaily != null) {
			articles = (List) cachedDaily.get("a");
			if (articles != null && articles.size() > 0) {
				this.titleView.setText(((Article) articles.get(0)).getTitle());
				this.descriptionView.setText(((Article) articles.get(0)).getDescription());
			}

			// With pictures turned off, the default drawable is shown and no load starts.
			if (imageEnabled && headerImage != null) {
				this.headerImage.setTag(imageUrl);
				imageLoader.displayImage(imageUrl, this.headerImage, R.drawable.f05_default);
			} else {
				this.headerImage.setImageResource(R.drawable.f05_default);
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// firstNeedsRefresh is set by DailyActivity.applyPendingSections after new daily data
		// arrive.
		if (globalApp.firstNeedsRefresh) {
			refreshContent();
		}
	}

	@Override
	public final void refreshContent() {
		cachedDaily = globalApp.dailyNews;
		cachedInstant = globalApp.instantNews;

		if (cachedDaily != null) {
			articles = (List) cachedDaily.get("a");
			if (articles != null && articles.size() > 0) {
				this.titleView.setText(((Article) articles.get(0)).getTitle());
				// Unlike onCreate, the description here is indented with eight leading spaces.
				this.descriptionView.setText("        " + ((Article) articles.get(0)).getDescription());

				if (imageEnabled && headerImage != null) {
					headerImage.setTag(imageUrl);
					imageLoader.displayImage(imageUrl, this.headerImage, R.drawable.f05_default);
				} else {
					this.headerImage.setImageResource(R.drawable.f05_default);
				}
			}
		}

		if (cachedInstant != null) {
			// With no "a" entry, the adapter keeps its previous articles.
			if (cachedInstant.get("a") != null) {
				instantAdapter.setArticles((List) cachedInstant.get("a"));				
			}
		}

		// Called even when the instant cache is missing. Clearing firstNeedsRefresh stops onResume
		// from refreshing again.
		instantAdapter.notifyDataSetChanged();

		globalApp.firstNeedsRefresh = false;
	}

	@Override
	protected final void onDailyTabChanged() {
		// Index 1 does nothing. Index 0 asks DailyActivity to show its first page. Other indices
		// are stored in pendingDailyTab, read in DailyActivity.onResume, once
		// dailyReady has been set by DailyActivity.onCreate. Before that they go to
		// selectedDailyCategory, read in DailyActivity.onCreate.
		if (dailySelectedIndex != 1) {
			if (dailySelectedIndex == 0) {
				globalApp.pendingDailyChild = 0;
			} else {
				globalApp.pendingDailyChild = 1;
				if (globalApp.dailyReady) {
					globalApp.pendingDailyTab = dailySelectedIndex;
				} else {
					globalApp.selectedDailyCategory = dailySelectedIndex;
				}
			}
			// The pending fields are written before switching tabs, so DailyActivity finds them in
			// its onResume.
			this.globalApp.getMainActivity().selectTab(1);
		}
	}

	@Override
	protected final void onInstantTabChanged() {
		// Index 1 does nothing. Other indices set the selection for tab 2 before switching to it,
		// with instantReady deciding which field receives the index.
		if (instantSelectedIndex != 1) {
			if (instantSelectedIndex == 0) {
				globalApp.pendingInstantChild = 0;
			} else {
				globalApp.pendingInstantChild = 1;
				if (globalApp.instantReady) {
					globalApp.pendingInstantTab = instantSelectedIndex;
				} else {
					globalApp.selectedInstantCategory = instantSelectedIndex;
				}
			}
			// As with the daily tab, the fields are set first and the tab switch comes last.
			this.globalApp.getMainActivity().selectTab(2);
		}
		
	}
}
