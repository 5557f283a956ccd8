/*
 * Hosts the four main tabs and keeps the daily and instant news tables shared through the
 * application object. On creation it parses any cached copies of both XML feeds into GlobalApp and
 * builds the tabs. It then either starts both feed downloads at once or first asks the user
 * whether to refresh preloaded content. The downloaders report back through PreloadHandler.
 * applyUpdatedNews moves whatever tables are held in newDailyNews and newInstantNews into place,
 * and status text from background work goes through uiHandler.
 */
package com.soldezo.ui;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.soldezo.R;
import com.soldezo.data.DailyDownloader;
import com.soldezo.data.DailyXmlHandler;
import com.soldezo.data.InstantDownloader;
import com.soldezo.data.InstantXmlHandler;
import com.soldezo.customization.AnimationTabHost;
import com.soldezo.utility.AppUtils;
import com.soldezo.utility.GlobalApp;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class MainActivity extends TabActivity implements TabHost.OnTabChangeListener{

	private AnimationTabHost tabHost;
	TabWidget tabWidget;
	GlobalApp app;
	Hashtable dailyNews;
	Hashtable newDailyNews;
	Hashtable instantNews;
	Hashtable newInstantNews;
	protected ProgressBar progressBar = null;
	boolean preloadEnabled = false;
	boolean preloadDone = false;
	DailyDownloader dailyLoader;
	InstantDownloader instantLoader;
	private Handler handler;

	/**
	 * Entries 0 and 1 are the daily and instant feeds fetched by startDownloads and read from
	 * cache by loadCachedNews; entries 2 and 3 are image archives.
	 */
	String[] urls = {
			"http://iphone.news.example/xml/iphoneDailynews.xml",
			"http://iphone.news.example/xml/iphoneInstantnews.xml",
			"http://iphone.news.example/zip/images/daily.zip",
			"http://iphone.news.example/zip/images/instant.zip"};

	Handler uiHandler = new MainHandler(this);

	/**
	 * Parses a daily feed from an in-memory string with a SAX reader driven by DailyXmlHandler.
	 * Any failure in parser setup or parsing is printed and yields null, so callers must treat
	 * null as no data.
	 */
	static Hashtable parseDailyXml(String content) {
		Hashtable articles = null;
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xmlReader = sp.getXMLReader();
			DailyXmlHandler dlHandler = new DailyXmlHandler();
			xmlReader.setContentHandler(dlHandler);
			InputSource is = new InputSource(new StringReader(content));
			xmlReader.parse(is);
			articles = dlHandler.getArticles();
		}
		catch(Exception e) { e.printStackTrace();}
		return articles;
	}

	final void startWorkerThread() {
		new WorkerThread(this).start();
	}

	/**
	 * Wraps the text in a message with what = 3 and queues it on uiHandler, so status text reaches
	 * MainHandler through its message queue rather than a direct call.
	 */
	final void sendStatusMessage(String text) {
		Message message = new Message();
		message.what = 3;
		message.obj = text;
		this.uiHandler.sendMessage(message);
	}

	/**
	 * Copies a URL's body into directory toWhere, which is joined to the file name as is and so
	 * must end with a separator. Returns false without writing when the server reports no positive
	 * length (for example -1 when the length is unknown) or gives no stream. Returns true once the
	 * copy is written and both streams are closed.
	 */
	public static boolean downloadFile(String url, String toWhere) throws IOException {
		
		int lastSlashIndex = url.lastIndexOf("/");
		String filename = url.substring(lastSlashIndex+1);
		String after = filename.substring(filename.length()-3);
		// Feed files get the URL's hash code as their name: a URL ending in daily.zip is saved as
		// daily.zip, while one ending in .xml becomes the decimal hashCode string, which can start
		// with a minus sign. A last path part shorter than three characters makes the substring
		// call throw.
		if(after.equals("xml")) {
			filename = String.valueOf(url.hashCode());
		}

		OutputStream output = null;
		URL thisURL = new URL(url);
		URLConnection conn = thisURL.openConnection();
		conn.connect();
		InputStream input = conn.getInputStream();

		// Determine the total size
		int contentLength = conn.getContentLength();
		if(contentLength <= 0) {
			if (input!=null) input.close();
			return false;
		}
		if (input != null) {
			output = new FileOutputStream(toWhere+filename);
			byte data[] = new byte[1024];
			int count;
			try {
				while ((count = input.read(data)) != -1) {
					output.write(data, 0, count);
				}
			} catch (IOException e) {
				// A failed read or write closes both streams before it is passed on.
				input.close();
				output.close();
				throw e;
			}
		}
		else {
			return false;
		}

		// An error while closing is logged and turns the result into false, even though the data
		// was already written.
		try {
			//Close the streams
            if (input!=null) input.close();
            output.close();
		} catch (Exception e) {
			Log.e("newsapp", "error: " + e.getMessage(), e);
			return false;
		}
		return true;
	}

	/**
	 * Same parsing path as parseDailyXml but with InstantXmlHandler; it likewise returns null on
	 * any failure.
	 */
	static Hashtable parseInstantXml(String content) {
		Hashtable articles = null;
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();

			XMLReader xmlReader = sp.getXMLReader();

			InstantXmlHandler instHandler = new InstantXmlHandler();
			xmlReader.setContentHandler(instHandler);

			InputSource is = new InputSource(new StringReader(content));

			xmlReader.parse(is);

			articles = instHandler.getArticles();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return articles;
	}

	/**
	 * The locals shadow the fields of the same names, so only the application-wide tables are set
	 * here; onCreate copies them into the fields afterwards. Each table is null when no cached
	 * copy is returned or parsing fails, and that null replaces whatever the application held
	 * before.
	 */
	final void loadCachedNews() {
		Hashtable dailyNews = null;
		Hashtable instantNews = null;
		
		String cachedContent = AppUtils.readCachedContent(app.getCacheDir(), "http://iphone.news.example/xml/iphoneDailynews.xml", app.getDayMillis());

		if(cachedContent != null) {
			dailyNews = MainActivity.parseDailyXml(cachedContent);
		}

		cachedContent = AppUtils.readCachedContent(app.getCacheDir(), "http://iphone.news.example/xml/iphoneInstantnews.xml", app.getDayMillis());

		if(cachedContent != null) {
			instantNews = MainActivity.parseInstantXml(cachedContent);
		}

		app.dailyNews = dailyNews;
		app.instantNews = instantNews;
	}

	// Takes over newly downloaded news and refreshes the current tab if anything changed
	final void applyUpdatedNews() {
		boolean updated = false;
		if(this.newDailyNews != null) {
			app.dailyNews = this.dailyNews = this.newDailyNews;
			updated = true;
		}
		if(this.newInstantNews != null) {
			app.instantNews = this.instantNews = this.newInstantNews;
			updated = true;
		}
		// All three refresh flags are raised, but only the tab in front is refreshed right away.
		if(updated) {
			app.firstNeedsRefresh = true;
			app.dailyNeedsRefresh = true;
			app.instantNeedsRefresh = true;
			BaseTabActivity currentActivity = (BaseTabActivity)this.getCurrentActivity();
			if(currentActivity != null) {
				currentActivity.refreshContent();
			}
		}
	}

	/**
	 * Both downloaders run at the same time on separate new threads and report through the handler
	 * they were built with. The progress bar is shown before either starts.
	 */
	public final void startDownloads() {
		this.setLoadingVisibility(View.VISIBLE);
		this.dailyLoader.setUrl("http://iphone.news.example/xml/iphoneDailynews.xml");
		Thread dailyThread = new Thread(this.dailyLoader);
		dailyThread.start();
		
		this.instantLoader.setUrl("http://iphone.news.example/xml/iphoneInstantnews.xml");
		Thread instantThread = new Thread(this.instantLoader);
		instantThread.start();
	}

	public final void selectTab(int tabIndex) {
		this.tabHost.setCurrentTab(tabIndex);
	}
	
  	/**
  	 * Looks the progress bar up on the first call only and reuses it after that; the layout must
  	 * already be set.
  	 */
  	protected final void setLoadingVisibility(int visibility) { 
		if(this.progressBar == null) {
			this.progressBar = (ProgressBar)this.findViewById(R.id.loading_progressbar);
		}
		this.progressBar.setVisibility(visibility);
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.mainactivity);
        
        app = (GlobalApp)this.getApplication();
        // Needs app assigned just above, and puts the cached tables into the application before
        // any tab is built.
        this.loadCachedNews();
        
        this.tabHost = (AnimationTabHost)findViewById(android.R.id.tabhost);
        this.tabWidget = (TabWidget)findViewById(android.R.id.tabs);
        this.tabHost.setOnTabChangedListener(this);

		this.tabHost.enableAnimation();
		
		Resources res = getResources();

		// Tabs are added in this order, so selectTab index 0 is the home tab, 1 daily, 2 instant
		// and 3 settings.
		Intent intent = new Intent().setClass(this, FirstActivity.class);
		TabHost.TabSpec spec = this.tabHost.newTabSpec("first").setIndicator("主頁", res.getDrawable(R.drawable.ic_tab_first)).setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, DailyActivity.class);
		spec = this.tabHost.newTabSpec("daily").setIndicator("日報新聞", res.getDrawable(R.drawable.ic_tab_daily)).setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, InstantActivity.class);
		spec = this.tabHost.newTabSpec("instant").setIndicator("即時新聞", res.getDrawable(R.drawable.ic_tab_instant)).setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, SettingActivity.class);
		spec = this.tabHost.newTabSpec("setting").setIndicator("設定", res.getDrawable(R.drawable.ic_tab_setting)).setContent(intent);
		tabHost.addTab(spec);

        this.tabHost.setCurrentTab(0);
        app.setMainActivity(this);
        
        // The handler must exist before the downloaders, which receive it in their constructors.
        this.handler = new PreloadHandler(this);
        
        this.dailyLoader = new DailyDownloader(this.handler, this);
        this.instantLoader = new InstantDownloader(this.handler, this);
        
        this.dailyNews = app.dailyNews;
        this.instantNews = app.instantNews;
        
        //Check whether auto-download is enabled
        if(!app.isAutoDownloadContent()) {
        	// With auto-download off the feeds are fetched right away; with it on, the dialog's
        	// confirm and cancel listeners decide what happens next.
        	this.startDownloads();
        }
        else {
	        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this) 
				.setTitle("預載模式已啓動")
				.setMessage("現在要更新預載內容嗎？（建議在 WIFI 信號下進行更新）")
				.setPositiveButton("確認", new PreloadConfirmListener(this)) 
				.setNegativeButton("取消", new PreloadCancelListener(this));
			builder.show();
        }
    }

	@Override
	public void onTabChanged(String tabId) {
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume() {
        super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// BACK goes to the tab page in front (in touch mode it holds no focus to get it): the page
		// steps back to its sections or asks before quitting.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return this.getCurrentActivity().onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	 } 
}
