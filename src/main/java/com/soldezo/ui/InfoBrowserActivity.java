/*
 * Pages through the articles of one daily-news category, each shown in a WebView, with a popup
 * grid for sharing and font changes. onCreate reads the category name and start position from the
 * launching intent and looks up that category's article list in globalApp.dailyNews. It then
 * clamps the stored font size, builds the popup, and attaches an ArticlePagerAdapter and a
 * page-change listener to the ViewPager. getMenuModel and onBeforeShare describe the article at
 * currentArticleIndex, which must point into articles whenever articles is non-null.
 */
package com.soldezo.ui;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.soldezo.R;
import com.soldezo.data.ContentLoader;
import com.soldezo.model.Article;
import com.soldezo.model.ShareContent;
import com.soldezo.utility.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InfoBrowserActivity extends BaseActivity{

	/**
	 * Set in onCreate from defaultFontSize and fontStep: 19 - 3 = 16 and 19 + 3 = 22.
	 */
	int minFontSize;
	int defaultFontSize;
	int maxFontSize;
	int fontStep = 3;
	
	List articles;
	/**
	 * Starts at -1. The share methods index articles with it.
	 */
	int currentArticleIndex = -1;
	WebView webView;
	int fontSize;
	boolean displayPictures;
	String appCachePath;
	String appDataPath;
	
	ViewPager articlePager; 
	ArticlePagerAdapter articlePagerAdapter;
	protected PopupWindow menuPopup;
	protected View menuView;
	ContentLoader contentLoader;
	
	/**
	 * Enables JavaScript and prefers cached content over the network. It registers a JavaScript
	 * bridge object under the name given here and installs chrome and view clients that each
	 * receive this activity.
	 */
	void setupWebView(WebView view){
		WebSettings settings = view.getSettings();
		settings.setSavePassword(false);
		settings.setSaveFormData(false);
		settings.setJavaScriptEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		view.addJavascriptInterface(new ArticleJsInterface(this), "singtao");
		view.setWebChromeClient(new ArticleChromeClient(this));
		view.setWebViewClient(new ArticleWebViewClient(this));
	}
		
	/**
	 * The grid takes its four items from the parallel names and images arrays, so the loop bound
	 * of 4 must match both lengths. The "ItemImage" and "ItemText" keys map onto the item layout's
	 * ItemImage and ItemText views.
	 */
	private void setupMenuPopup(){
		LayoutInflater inflater = (LayoutInflater)this.getSystemService(LAYOUT_INFLATER_SERVICE);
		menuView = inflater.inflate(R.layout.menu_popwindow, null, false);
		menuPopup  = new PopupWindow(menuView, 300, 300, true);		
        
        GridView menu = (GridView) menuView.findViewById(R.id.menu_gridView);  
        
        String[] names = {"Facebook", "電子郵件", "大字體", "小字體"}; 
        int[] imagess = {R.drawable.button_fb, R.drawable.button_email, R.drawable.button_font_l, R.drawable.button_font_s};
        ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();  
        for (int i=0;i<4;i++)  
        {  
            HashMap<String, Object> temp=new HashMap<String, Object>();  
            temp.put("ItemImage", imagess[i]);  
            temp.put("ItemText", names[i]);  
            data.add(temp);  
        }  
        
        SimpleAdapter sim_adapter = new SimpleAdapter(this, data, R.layout.menu_popwindow_gridview_item, new String[]{"ItemImage","ItemText"},   
                new int[]{R.id.ItemImage,R.id.ItemText});  
        menu.setAdapter(sim_adapter);  
        
        menu.setOnItemClickListener(new MenuItemClickListener(this));      
        
        // These override the 300 by 300 size passed to the constructor: full width and only as
        // tall as the grid.
        menuPopup.setWidth(ViewGroup.LayoutParams.FILL_PARENT);  
		menuPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT); 
		menuPopup.setAnimationStyle(R.style.PopupAnimation); 
		menuPopup.setOutsideTouchable(false); 
		menuPopup.setBackgroundDrawable(new BitmapDrawable());
		menuPopup.setFocusable(true);
		
		menuPopup.setTouchInterceptor(new MenuTouchListener(this));
	}
	
	/**
	 * Returns null when no article list was found. Otherwise the description is the summary
	 * followed by a share line containing the article link.
	 */
	@Override
	protected final ShareContent getMenuModel () {
		
		ShareContent sharedContent;
		
		if (articles == null) {
			sharedContent = null;
		} else {
			
			sharedContent = new ShareContent();		
			String summary = ((Article) articles.get(currentArticleIndex)).getSummary();
			String share_info = "\n\n閱讀全文:  " + ((Article) articles.get(currentArticleIndex)).getLink() + "\n\n 更多資訊盡在晨光新聞 : http://www.morningnews.example" ;
			String description = summary + share_info;
			sharedContent.setDescription(description);
			sharedContent.setTitle(((Article) articles.get(currentArticleIndex)).getTitle());
			
		}
		
		return sharedContent;
		
	}
	
	/**
	 * Copies the current article's title, link, image URL and summary-plus-share-line into the
	 * base class's share fields. It changes nothing when articles is null.
	 */
	@Override
	protected final void onBeforeShare() {
		
		if (articles != null) {
			String summary = ((Article) articles.get(currentArticleIndex)).getSummary();
			String share_info = "\n\n閱讀全文:  " + ((Article) articles.get(currentArticleIndex)).getLink() + "\n\n 更多資訊盡在晨光新聞 : http://www.morningnews.example" ;
			shareTitle = ((Article) articles.get(currentArticleIndex)).getTitle();		
			shareLink = ((Article) articles.get(currentArticleIndex)).getLink();
			sharePicture = ((Article) articles.get(currentArticleIndex)).getImageUrl();
			shareDescription = summary + share_info;
			
		}
		
	}
	
	/**
	 * The menu key closes an open popup but is still passed on to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_MENU){  
			if(menuPopup != null && menuPopup.isShowing() == true){
				menuPopup.dismiss();
			}
		} 
		
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Adds one placeholder item so the options menu can open, which lets onMenuOpened toggle the
	 * popup.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		 menu.add("menu");
		 return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Toggles the popup at the bottom of the menuAnchorId view.
	 */
	@Override
	public boolean onMenuOpened(int featureId, Menu menu){
		if(menuPopup != null){
			if(menuPopup.isShowing()){
				menuPopup.dismiss();
			} else {
				// Anchored to the view whose id is stored in menuAnchorId, set in onCreate.
				menuPopup.showAtLocation((View) findViewById(menuAnchorId), Gravity.BOTTOM, 0, 0);
			}
		}		
	    // Returning false keeps the system options menu hidden, so only the popup appears.
	    return false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.infobrowseractivity);
		
		loadBanner();
		
		// The default of 19 with fontStep 3 gives an allowed range of 16 to 22.
		defaultFontSize = 19;
		minFontSize = defaultFontSize - fontStep;
		maxFontSize = defaultFontSize + fontStep;
		
		//The parent activity of share component
		activeActivity = this;
		
		//Set screen component parents for sharing components
		menuAnchorId =  R.id.infobrowser_main_layout;
		progressBarId = R.id.loading_progressbar;
		
		displayPictures = globalApp.isShowPicture();
		
		contentLoader = new ContentLoader(this);
		
		appDataPath = AppUtils.getAppDataPath();
		appCachePath = AppUtils.getAppCachePath();
		
		//Retrieve parameters from the launching intent
		Bundle params = getIntent().getExtras();
		// The launching intent must carry extras, with "catname" and "position".
		String catName = params.getString("catname");
		int pos = params.getInt("position");
				
		// The result is null when the category is absent. The share methods and the toast below
		// check for that.
		articles = (List)globalApp.dailyNews.get(catName); 
		
		fontSize = globalApp.getFontSize();
		
		// A stored size outside 16 to 22, for example 25, is reset to 19 and saved back to
		// globalApp.
		if (fontSize < minFontSize  || fontSize > maxFontSize) {
			fontSize = defaultFontSize;
			globalApp.setFontSize(fontSize);
		}
		
		Log.d("newsreader", "mFontsize=" + fontSize);
				
		setupMenuPopup();
		
		articlePager = (ViewPager)findViewById(R.id.infoweb_viewpager);
		articlePagerAdapter = new ArticlePagerAdapter(this, this);
		
		articlePager.setAdapter(articlePagerAdapter);
		articlePager.setOnPageChangeListener(new PageChangeListener(this)); 
		articlePager.setCurrentItem(pos); 
		
		// The page toast is shown only when starting on the first page. With 12 articles it reads
		// page 1 of 12.
		if (pos == 0) {
			if (articles != null) {
		        Toast toast = Toast.makeText(getApplicationContext(), "第 1 頁 / 共 " + articles.size() + " 頁", Toast.LENGTH_SHORT);
		        toast.show();
			}
		}
		
    }
}
