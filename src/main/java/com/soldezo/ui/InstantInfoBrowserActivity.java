/*
 * Shows one category of instant news as swipeable article pages, with a popup menu at the bottom
 * for sharing and font size. onCreate reads the category name and start position from the intent.
 * It takes that category's list from the application-wide news table and hands it to a pager
 * adapter and a page-change listener, both built with this activity. The font-size bounds set here
 * and the page index in currentIndex are shared with the menu and share code, which build their
 * text from the entry at currentIndex.
 */
package com.soldezo.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.soldezo.R;
import com.soldezo.model.NewsItem;
import com.soldezo.model.ShareContent;
import com.soldezo.data.ContentLoader;
import com.soldezo.utility.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InstantInfoBrowserActivity extends BaseActivity {

	boolean displayPictures;
	List newsList;
	ViewPager viewPager;
	InstantArticlePagerAdapter pagerAdapter;
	ContentLoader contentLoader;
	int fontStep = 3;
	int smallFontSize;
	int mediumFontSize;
	int largeFontSize;
	int fontSize;
	String filePath;
	WebView webView;
	String cachePath;
	protected PopupWindow menuPopup;
	protected View menuView;
	int currentIndex = -1;

	// Configures an article web view and attaches the page's JavaScript bridge and clients
	static void setupWebView(InstantInfoBrowserActivity activity, WebView view) {
		WebSettings settings = view.getSettings();
		settings.setSavePassword(false);
		settings.setSaveFormData(false);
		settings.setJavaScriptEnabled(true);
		// Uses a cached copy whenever one exists, even a stale one, and goes to the network only
		// when nothing is cached.
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		// The bridge object is exposed to page scripts under this fixed global name, so page
		// JavaScript must use exactly that name or its calls fail.
		view.addJavascriptInterface(new WebAppInterface(activity), "singtao");
		view.setWebChromeClient(new ArticleChromeClient(activity));
		view.setWebViewClient(new ArticleWebViewClient(activity));
	}
	
    /**
     * Builds the share text from the article at currentIndex: its description, then a
     * read-full-text label with the link, then a fixed footer line, with the article title as the
     * title. Returns null when no list was found for the category. currentIndex must be a valid
     * position in newsList, and its starting value -1 is not one.
     */
    @Override
	protected final ShareContent getMenuModel() {
		String detail = "\n\n閱讀全文:  ";
		ShareContent model;
		if(newsList == null) {
			return null;
		}
		else {
			model = new ShareContent();
			StringBuilder builder = new StringBuilder();
			builder.append(((NewsItem)this.newsList.get(this.currentIndex)).getDescription());
			builder.append(detail)
			.append( ((NewsItem)this.newsList.get(this.currentIndex)).getLink())
			.append("\n\n 更多資訊盡在範例新聞網 : http://www.news.example");
			model.setContent(builder.toString());
			model.setTitle(((NewsItem)this.newsList.get(this.currentIndex)).getTitle());
		}
		return model;
    }
    
    /**
     * Fills the inherited share fields from the same entry, with the same text layout as
     * getMenuModel. With no news list the fields keep their previous values.
     */
    @Override
	protected final void onBeforeShare() {
    	String desc = "";
    	if(this.newsList != null) {
    		String detail = "\n\n閱讀全文:  ";
    		desc = ((NewsItem)this.newsList.get(this.currentIndex)).getDescription();
    		desc += detail + ((NewsItem)this.newsList.get(this.currentIndex)).getLink()
    		+ "\n\n 更多資訊盡在範例新聞網 : http://www.news.example";
    		
    		shareTitle = ((NewsItem)this.newsList.get(this.currentIndex)).getTitle();
    		shareLink = ((NewsItem)this.newsList.get(this.currentIndex)).getLink();
    		sharePicture = ((NewsItem)this.newsList.get(this.currentIndex)).getPicture();
    		shareDescription = desc;
    	}
    }
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before loadBanner and the findViewById calls below, which look up
        // views in it.
        this.setContentView(R.layout.infobrowseractivity);
        loadBanner();
        
        // With the step of 3 the defaults are 16, 19 and 22 for small, medium and large; screens
        // wider than 600 pixels widen the range to 15 to 23.
        mediumFontSize = 19;
        smallFontSize = mediumFontSize - fontStep;
        largeFontSize = mediumFontSize + fontStep;
        // menuAnchorId is the view the popup is shown against in onMenuOpened; activeActivity and
        // progressBarId are inherited fields set for the base class.
        activeActivity = this;
        menuAnchorId = R.id.infobrowser_main_layout;
		progressBarId = R.id.loading_progressbar;
		
		displayPictures = globalApp.isShowPicture();
        contentLoader = new ContentLoader(this);
        cachePath = AppUtils.getAppCachePath();
        filePath = AppUtils.getAppDataPath();

        Bundle bundle = this.getIntent().getExtras();
        String cat = bundle.getString("catname");
        int position = bundle.getInt("position");
        // newsList stays null when the category has no entry; the share code and the first-page
        // toast check for that.
        newsList = (List) globalApp.instantNews.get(cat);
        
        fontSize = globalApp.getFontSize();
        int w = globalApp.getScreenWidth();
        if(w>600) {
        	smallFontSize = 15;
        	mediumFontSize = 19;
        	largeFontSize = 23;
        }
        
        //Check & ensure font size setting
        if(fontSize < smallFontSize || fontSize > largeFontSize) {
        	// For example a stored 23 is kept on a wide screen, but on a narrower one it exceeds
        	// 22, so it is reset to 19 and that value is saved back.
        	fontSize = mediumFontSize;
        	globalApp.setFontSize(fontSize);
        }
        
        //Menu setup begins
		LayoutInflater menuInflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		menuView = menuInflater.inflate(R.layout.menu_popwindow, null, false);
	
		// create a popup window
		menuPopup = new PopupWindow(menuView, 300, 300, true);
		
		//Show the items list
        GridView menuGridView = (GridView) menuView.findViewById(R.id.menu_gridView);
		// Labels and icons are paired by index, and the click listener receives grid positions 0
		// to 3 in this order: Facebook, e-mail, larger font, smaller font.
		String[] functionString  = new String[] {"Facebook", "電子郵件", "大字體", "小字體"};
		int[] functionImage  = new int[] {R.drawable.button_fb, R.drawable.button_email,
				R.drawable.button_font_l, R.drawable.button_font_s};
		
		List functionList = new ArrayList();
        for(int index=0;index<4;index++){
        	HashMap<String,Object> map = new HashMap<String,Object>();
        	map.put("ItemImage", functionImage[index]);//图像资源的ID
            map.put("ItemText", functionString[index]);
            functionList.add(map); 
        }
        
        menuGridView.setAdapter(new SimpleAdapter(this,        				 
        				functionList,
        				R.layout.menu_popwindow_gridview_item, 				
        				new String[] {"ItemImage","ItemText"}, 
        				new int[] {R.id.ItemImage,R.id.ItemText})); 
        ///set the itemclicked listener
        menuGridView.setOnItemClickListener(new MenuItemClickListener(this));
        
        // These replace the 300 by 300 size given to the constructor, so the popup spans the
        // screen width and is as tall as its grid.
        menuPopup.setWidth(LayoutParams.FILL_PARENT);
		menuPopup.setHeight(LayoutParams.WRAP_CONTENT);
		
		// set the animation style of popup window
		menuPopup.setAnimationStyle(R.style.PopupAnimation);
		menuPopup.setOutsideTouchable(false);
		// PopupWindow needs a background set before it reacts to touches outside it and to the
		// back key; the drawable itself is empty.
		menuPopup.setBackgroundDrawable(new BitmapDrawable());
		menuPopup.setFocusable(true);
		menuPopup.setTouchInterceptor(new MenuTouchListener(this));
        //Menu setup ends
        
        this.viewPager = (ViewPager) this.findViewById(R.id.infoweb_viewpager);
		this.pagerAdapter = new InstantArticlePagerAdapter(this, this);
    	this.viewPager.setAdapter(pagerAdapter);
    	this.viewPager.setOnPageChangeListener(new PagerChangeListener(this));
    	this.viewPager.setCurrentItem(position);
    	
    	//Show the page toast message for the first page
    	if(position==0 && newsList!=null) {
    		Toast.makeText(getApplicationContext(), "第 1 頁 / 共 " + newsList.size() + " 頁", Toast.LENGTH_SHORT).show();
    	}
    }
    
    @Override     
    public boolean onCreateOptionsMenu(Menu menu)     {
    	// A placeholder item makes the options menu exist at all; without it onMenuOpened is never
    	// called and the menu key could not toggle the popup.
    	menu.add("menu");   
    	return super.onCreateOptionsMenu(menu);  
    }
	
    @Override       
    public boolean onKeyDown(int keyCode, KeyEvent event)     {      
    	// Handle item selection       
    	if (keyCode == KeyEvent.KEYCODE_MENU && menuPopup != null) {
			if(menuPopup.isShowing()) {
				menuPopup.dismiss();
			}
		}
    	return super.onKeyDown(keyCode, event);  
    }
    
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		if(menuPopup != null) {
			if(menuPopup.isShowing())  {
				menuPopup.dismiss();
			} else {
				menuPopup.showAtLocation((View) this.findViewById(menuAnchorId), Gravity.BOTTOM, 0, 0);
			}
		}
		// Returning false keeps the system options menu from showing, so each menu press only
		// toggles this popup.
		return false;
	};
}
