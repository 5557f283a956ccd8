/*
 * Holds process-wide state as the app's Application subclass: screen size, the current main and
 * base activities, selection and refresh flags for the daily and instant sections, parallel tables
 * of category codes, names, icons and tab widths, and the news tables. User settings for auto
 * download, pictures and font size are read from and written to the "SETTING" shared preferences
 * on every call, with nothing kept in memory. initCacheDirectory must run before getCacheDir,
 * which is overridden to return the chosen directory and gives null until then.
 */
package com.soldezo.utility;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Environment;

import com.soldezo.R;
import com.soldezo.ui.BaseActivity;
import com.soldezo.ui.MainActivity;

import java.io.File;
import java.util.Hashtable;

public class GlobalApp extends com.lorvera.sdk.LorveraSDKApplication {
	/**
	 * One day in milliseconds: 1000 × 60 × 60 × 24 = 86,400,000.
	 */
	private long dayMillis = 1000L * 60L * 60L * 24L;

	/**
	 * Null until initCacheDirectory runs; getCacheDir returns this field as it stands.
	 */
	private File cacheDirectory = null;
	private MainActivity mainActivity = null;
	private BaseActivity baseActivity = null;

	/**
	 * Both stay 0 until setScreenWidth and setScreenHeight are called.
	 */
	private int screenWidth;
	private int screenHeight;
  
  public boolean dailyReady = false;
  public boolean instantReady = false;
  /**
   * These public fields are set and read directly by callers; -1 means no category is selected or
   * no child or tab is pending.
   */
  public int selectedDailyCategory = -1;
  public int selectedInstantCategory = -1;
  public int pendingDailyChild = -1;
  public int pendingDailyTab = -1;
  public int pendingInstantChild = -1;
  public int pendingInstantTab = -1;
  /**
   * Start false and are only ever changed by outside code, since nothing in this class writes
   * them.
   */
  public boolean firstNeedsRefresh = false;
  public boolean dailyNeedsRefresh = false;
  public boolean instantNeedsRefresh = false; 
  
  /**
   * Parallel arrays: index i in categoryCodes, categoryNames, the four icon arrays and the two tab
   * width arrays describes one entry. All hold 13 items, so add or remove entries in every
   * array together.
   */
  public String[] categoryCodes = {"","","a","d","h","g","f","c","n","m","b","e","j"};
  public String[] categoryNames = {"日報新聞","","要聞港聞","財經","地產","教育","娛樂","體育","馬經","副刊","國際","中國","社論"};
  public int[] dailyIconsOffLarge = {R.drawable.cat_daily, R.drawable.dot, R.drawable.cat_a, R.drawable.cat_d, R.drawable.cat_h, R.drawable.cat_g, R.drawable.cat_f, R.drawable.cat_c, R.drawable.cat_n, R.drawable.cat_m, R.drawable.cat_b, R.drawable.cat_e, R.drawable.cat_j};
  public int[] dailyIconsOffSmall = {R.drawable.cat_daily_40, R.drawable.dot_40, R.drawable.cat_a_40, R.drawable.cat_d_40, R.drawable.cat_h_40, R.drawable.cat_g_40, R.drawable.cat_f_40, R.drawable.cat_c_40, R.drawable.cat_n_40, R.drawable.cat_m_40, R.drawable.cat_b_40, R.drawable.cat_e_40, R.drawable.cat_j_40};
  public int[] dailyIconsOnLarge = {R.drawable.cat_daily, R.drawable.dot, R.drawable.cat_ao, R.drawable.cat_do, R.drawable.cat_ho, R.drawable.cat_go, R.drawable.cat_fo, R.drawable.cat_co, R.drawable.cat_no, R.drawable.cat_mo, R.drawable.cat_bo, R.drawable.cat_eo, R.drawable.cat_jo};
  public int[] dailyIconsOnSmall = {R.drawable.cat_daily_40, R.drawable.dot_40, R.drawable.cat_ao_40, R.drawable.cat_do_40, R.drawable.cat_ho_40, R.drawable.cat_go_40, R.drawable.cat_fo_40, R.drawable.cat_co_40, R.drawable.cat_no_40, R.drawable.cat_mo_40, R.drawable.cat_bo_40, R.drawable.cat_eo_40, R.drawable.cat_jo_40};
  /**
   * Tab widths for tabs 40 px high (small) and 60 px high (large), paired by index: index 0 is 117
   * or 176, index 1 is 32 or 48.
   */
  public int[] dailyTabWidthsSmall = {117, 32, 110, 66, 66, 66, 66, 66, 66, 66, 66, 66, 66};
  public int[] dailyTabWidthsLarge = {176, 48, 166, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100};
  
  /**
   * instantCodes lines up by index with the nine-entry instant icon and tab width arrays below.
   * Index 1 pairs an empty code with the dot icon, as in the category arrays.
   */
  public String[] instantCodes = {"","","a","b","e","d","h","c","f"};
  public String[] instantNames = {"香港","國際","中國","經濟","地產","體育","娛樂"};
  public int[] instantIconsOffLarge = {R.drawable.cat_instant, R.drawable.dot, R.drawable.cati_a, R.drawable.cati_b, R.drawable.cati_e, R.drawable.cati_d, R.drawable.cati_h, R.drawable.cati_c, R.drawable.cati_f};
  public int[] instantIconsOffSmall = {R.drawable.cat_instant_40, R.drawable.dot_40, R.drawable.cati_a_40, R.drawable.cati_b_40, R.drawable.cati_e_40, R.drawable.cati_d_40, R.drawable.cati_h_40, R.drawable.cati_c_40, R.drawable.cati_f_40};
  public int[] instantIconsOnLarge = {R.drawable.cat_instant, R.drawable.dot, R.drawable.cati_ao, R.drawable.cati_bo, R.drawable.cati_eo, R.drawable.cati_do, R.drawable.cati_ho, R.drawable.cati_co, R.drawable.cati_fo};
  public int[] instantIconsOnSmall = {R.drawable.cat_instant_40, R.drawable.dot_40, R.drawable.cati_ao_40, R.drawable.cati_bo_40, R.drawable.cati_eo_40, R.drawable.cati_do_40, R.drawable.cati_ho_40, R.drawable.cati_co_40, R.drawable.cati_fo_40};
  public int[] instantTabWidthsSmall = {117, 32, 66, 66, 66, 66, 66, 66, 66};
  public int[] instantTabWidthsLarge = {176, 48, 100, 100, 100, 100, 100, 100, 100};
  
  /**
   * Raw, untyped tables that stay null until another class assigns them.
   */
  public Hashtable dailyNews = null;
  public Hashtable instantNews = null;

	public static void doNothing() {}

	public final long getDayMillis() {
		return dayMillis;
	}

	public final void setScreenWidth(int width) {
		screenWidth = width;
	}
	
	public final void setBaseActivity(BaseActivity act) {
		baseActivity = act;
	}
	
	public final void setMainActivity(MainActivity act) {
		mainActivity = act;
	}
	
	public final MainActivity getMainActivity() {
		return mainActivity;
	}
	
	public final void setScreenHeight(int height) {
		screenHeight = height;
	}
	
	public final int getScreenWidth() {
		return screenWidth;
	}
	
	public final int getScreenHeight() {
		return screenHeight;
	}
	
	public final void initCacheDirectory() {
		// Uses the external storage root when it is mounted. Otherwise it calls
		// super.getCacheDir() directly, because this class's own getCacheDir returns
		// cacheDirectory, which is still null at this point.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
      File sdCardDir = Environment.getExternalStorageDirectory();
      cacheDirectory = new File(sdCardDir, "singtaodaily/cache");
    } else {
      	// fall back to the application's internal cache directory
      	cacheDirectory = super.getCacheDir(); 
    }		
		  
    // Creates any missing parent directories. The result of mkdirs is not checked, so a failed
    // create leaves cacheDirectory pointing at a path that does not exist.
    if (cacheDirectory != null) {
    	if (!cacheDirectory.exists()) {
    		cacheDirectory.mkdirs();
    	}
    }		
	}

	public final boolean isAutoDownloadContent() {
		// The flag is stored as a string. Only the exact value "yes" counts as on, so an unset key
		// (default "") or text such as "Yes" reads as false.
		SharedPreferences prefs = getSharedPreferences("SETTING", Context.MODE_PRIVATE);
		String value = prefs.getString("autodownloadcontent", "");
		return (value != null && "yes".equals(value));
	}
	
  /**
   * Accepts any string, but the getter treats only "yes" as enabled. commit writes the value
   * before this method returns.
   */
  public final void setAutoDownloadContent(String enable) {
    SharedPreferences prefs = getSharedPreferences("SETTING", Context.MODE_PRIVATE);
    Editor edit = prefs.edit();
    edit.putString("autodownloadcontent", enable);
    edit.commit();
  }
  
  public final boolean isShowPicture() {
    SharedPreferences prefs = getSharedPreferences("SETTING", Context.MODE_PRIVATE);
    String value = prefs.getString("showpicture", "");
    return (value != null && "yes".equals(value));
  }
  
  /**
   * Follows the same "yes"-string convention as setAutoDownloadContent.
   */
  public final void setShowPicture(String enable) {
    SharedPreferences prefs = getSharedPreferences("SETTING", Context.MODE_PRIVATE);
    Editor edit = prefs.edit();
    edit.putString("showpicture", enable);
    edit.commit();
  }
  
  public final int getFontSize() {
  	SharedPreferences prefs = getSharedPreferences("SETTING", Context.MODE_PRIVATE);
  	// Returns 20 when no size has been saved yet.
  	return prefs.getInt("fontsize", 20);
  }
  
  /**
   * The size is stored as given, with no range check.
   */
  public final void setFontSize(int fontSize) {
  	SharedPreferences prefs = getSharedPreferences("SETTING", Context.MODE_PRIVATE);
  	Editor edit = prefs.edit();
  	edit.putInt("fontsize", fontSize);
  	edit.commit();
  }

  @Override
  public File getCacheDir() {
		return cacheDirectory;
	}
}
