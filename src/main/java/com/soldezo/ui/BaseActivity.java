/*
 * Base activity for the app's screens. onCreate casts the application to GlobalApp, creates the
 * Facebook client and works out the banner width. onResume notifies LorveraManager and registers
 * this activity with GlobalApp, and onStop notifies LorveraManager again. Subclasses set
 * progressBarId before calling setProgressVisibility, and call loadBanner after setContentView.
 * They fill the share fields, directly or in onBeforeShare, before calling shareToFeed. Facebook
 * login and feed dialogs are hosted by this activity when activeActivity is non-null, and by
 * GlobalApp's main activity otherwise.
 */
package com.soldezo.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.facebook.android.Facebook;
import com.soldezo.R;
import com.soldezo.model.ShareContent;
import com.soldezo.utility.GlobalApp;

public class BaseActivity extends Activity {
	// 首先初始化自身所有的成员变数
	private static final String[] PERMISSIONS = new String[] {
		"publish_stream", "read_stream", "offline_access" };
	public GlobalApp globalApp;
	Facebook facebook;
	/**
	 * Used only on the first setProgressVisibility call; after that the found bar is kept.
	 */
	protected int progressBarId = 0;
	protected ProgressBar progressBar = null;
	Handler uiHandler = new Handler();
	Activity activeActivity = null;
	protected String shareTitle;
	protected String shareLink;
	protected String sharePicture;
	protected String shareDescription;
	protected int menuAnchorId;
	protected com.lorvera.android.view.BannerView bannerView = null;
	LinearLayout bannerLayout;
	protected int bannerWidth;
	protected String bannerAdCode = "YOUR_LORVERA_AD_CODE";
	protected Handler bannerHandler = new BannerHandler(this);
	private Handler timerHandler = new TimerHandler(this);
	
	public static void onStaticInit() { }

	// 然后是Activity标准倡议方法
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 初始化GlobalApp以及Facebook对象
		globalApp = (GlobalApp)getApplication();
		facebook = new Facebook("YOUR_FACEBOOK_APP_ID");	
		
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// 横屏时广告宽度减半
		bannerWidth = displayMetrics.widthPixels;
		// Example: an 800x480 display gives a banner width of 400, while a 480x800 display keeps
		// 480.
		if (bannerWidth > displayMetrics.heightPixels) {
			bannerWidth = displayMetrics.widthPixels/2;
		}
	}
	
	@Override
	protected void onResume() {
		// LorveraManager is told before super.onResume, and GlobalApp is updated only after it.
		com.lorvera.android.manager.LorveraManager.getInstance(this).onActivityResumed(this);
		
		super.onResume();
		
		globalApp.setBaseActivity(this);
	}
	
	@Override
	protected void onStop() {
		com.lorvera.android.manager.LorveraManager.getInstance(this).onActivityStopped(this);
		
		super.onStop();
	}

	// 自行定议的public方法
	
	public final void setProgressVisibility(int visibility) {
		// The lookup happens once, so changing progressBarId after the first call has no effect.
		if (progressBar == null) {
			progressBar = (ProgressBar) findViewById(progressBarId);
		}
		
		progressBar.setVisibility(visibility);
	}
	
	protected ShareContent getMenuModel() { return null; }
	protected void onBeforeShare() {	}
	
	protected final void requestFacebookPermissions() {
		if (activeActivity != null) {
			facebook.authorize(this, PERMISSIONS, new LoginCallback(this));
		} else {
			facebook.authorize(globalApp.getMainActivity(), PERMISSIONS, new LoginCallback(this));
		}
	}
	
	protected final void startPrefetch() {
		StartupPrefetch pf = new StartupPrefetch(this);
		pf.start();
	}
	
	/**
	 * The current content must contain banner_layout_5. Each call adds one more BannerView to it
	 * and replaces the bannerView reference.
	 */
	protected final void loadBanner() {
		bannerLayout = (LinearLayout) this.findViewById(R.id.banner_layout_5);
		bannerView = new com.lorvera.android.view.BannerView(this, new Handler(), bannerWidth, bannerAdCode, com.lorvera.android.view.BannerTransition.OUT_TO_BOTTOM);
		bannerLayout.addView(bannerView);
	}
	
	protected final void shareToFeed() {
		onBeforeShare();
		
		// Only the picture is optional. Title, link and description are put even when null, and
		// the name is always prefixed.
		Bundle parameters = new Bundle();
		
		parameters.putString("message", "dd");
		parameters.putString("name", "示例新聞：" + shareTitle);
		parameters.putString("link", shareLink);
		parameters.putString("description", shareDescription);
		if (sharePicture != null) {
			parameters.putString("picture", sharePicture);
		}

		if (activeActivity != null) {
			facebook.dialog(this, "feed", parameters, new ShareCallback(this));
		} else {
			facebook.dialog(globalApp.getMainActivity(), "feed", parameters, new ShareCallback(this));
		}
	}
}
