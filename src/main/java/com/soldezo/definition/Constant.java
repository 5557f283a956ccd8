package com.soldezo.definition;

import android.app.Fragment;

import com.soldezo.activities.MainActivity;

/**
 * The <code>Constant</code> class is a class which contain the Constant use
 */
 public class  Constant{
    public  static final Boolean DEBUG = true;
    public  static final String appTitle = "ST";
    public  static final String marketURL = "market://details?id=singtao.android.hkheadline";
    public  static final String googlePlayServiceURL ="market://details?id=com.google.android.gms";
    /**
     * 2*60*60 = 7200 seconds, that is two hours.
     */
    public  static final long restartPeriodInSecond =2*60*60;
    /**
     * Null until assigned elsewhere, so readers must check it before use.
     */
    public  static MainActivity mainActivity = null;
    public  static final String homePageURL = "";
    public  static final String isTutorialOn = "1";
    public  static final String isOfflineModeOn = "1";
    public  static final String isAutoCleanOn = "1";
    public  static final String[] sectionsToRemove = {"ST_daily"};
    /**
     * Each entry is "ST_daily_" plus a subsection letter, in the same order as
     * LorveraAdCode.ST_dailyAdCodeIndex.
     */
    public  static final String[] category = {"ST_daily_a","ST_daily_d","ST_daily_h","ST_daily_g","ST_daily_f","ST_daily_c","ST_daily_n","ST_daily_m","ST_daily_b","ST_daily_e","ST_daily_j"};
    public  static final String adcode = "singtao_android_popup";
    public  static final String comScore_nsvsite = "droid-std";
    public  static final String comScore_nssite = "newsmobile";
    public  static final boolean comScore_enable = true;
    /**
     * Null until assigned elsewhere, so readers must check it before use.
     */
    public  static Fragment staticFragment = null;

    //The action of the download service intent
    public static final String intentName = "com.soldezo.downloadmanager.services.IDownloadService";
    public static final String gcm_api_appname = "st";
}
