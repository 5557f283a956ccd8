/*
 * Queues URLs in Utils and hands them one at a time to the download service, then listens for
 * replies on a receiver. The constructor registers the caller's receiver for an action equal to
 * the context's class name, and that same name is sent with each request as activity_name. Each
 * startDownload call sends only the first queued URL; the rest stay in Utils until startDownload
 * runs again.
 */
package com.soldezo.downloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.soldezo.definition.Constant;
import com.soldezo.downloadmanager.utils.Utils;

import java.util.ArrayList;

public class Downloader {
	private static final boolean DEBUG = Constant.DEBUG;
    private Context mycontext;
    private BroadcastReceiver mReceiver;
    private String activityName;

    public Downloader(Context context, BroadcastReceiver receiver) {
        mycontext = context;
        mReceiver = receiver;
        activityName = context.getClass().getName();
        // Registering here means the receiver is listening before any request goes out.
        registReceiver();
    }

    public void downloadSingle(String targetURL){
        Utils.addItem(targetURL);
        log(targetURL);
        startDownload();
    }
    public void downloadMulti(ArrayList<String> urls){
        Log.i("", "downloadmulti");
        Utils.setupItem(urls);
        log(urls);
        startDownload();
    }

    public void log(String msg) {
        if (DEBUG) {
            Log.v("logDownloads", msg);
        }
    }

    public  void log( final ArrayList<String> Urls){
        if(DEBUG){
            final String[] elements = Urls.toArray(new String[Urls.size()]);
            for (String url:elements) {
                Log.v("logDownloads", url);
            }
        }
    }

    public void startDownload(){
        Log.i("", "startdownload");
        // With an empty queue nothing is sent.
        if(Utils.itemCount() > 0) {
            Log.i("", "Utils.url.size() : " + Utils.itemCount());
            Intent intent = new Intent(Constant.intentName);
            // Restricting the intent to this app's package makes it explicit, which Android
            // requires for startService.
            intent.setPackage(mycontext.getPackageName());
            Log.i("", "donwloadmanager.services");
            //Package information
            intent.putExtra("activity_name", activityName);
            Log.i("", "donwloadmanager d1" + activityName);
            //Download type
            intent.putExtra("type", 6);
            Log.i("", "donwloadmanager d26");
            //URL
            String url = Utils.removeItem(0);
            intent.putExtra("url", url);
            Log.i("", "donwloadmanager d3" + url);

            mycontext.startService(intent);
        }
    }

    public void registReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction(activityName);
        if(DEBUG)  Log.v("registReceiver",activityName);
        mycontext.registerReceiver(mReceiver, filter);
    }

    public  void unregisterReceiver(){
        try{
            if(mReceiver != null) {
                mycontext.unregisterReceiver(mReceiver);
                if (DEBUG) Log.v("unregisterReceiver", activityName);
            }
        }catch(IllegalArgumentException e){
            e.printStackTrace();
        }
    }
}
