/*
 * Loads one JSON config, global or per-update, and hands it to a VCManager. getJSON starts a
 * background task that either downloads the file into the ST/sys_conf folder and reads it back, or
 * reads the copy already there; the parsed object reaches onJSONDownloaded on the main thread. A
 * result goes to readGlobalConf or setUpdateList by type; a failed download is retried, and a
 * failed read or used-up retries call showErrorDialog.
 */
package com.soldezo.utils;

import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.Log;

import com.soldezo.definition.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONReader {

  public static final String TAG = "JSONReader";
  private static final boolean DEBUG = Constant.DEBUG;
  public String url;
  public VCManager vcManager;
  /**
   * "globalCfg" selects global_conf.json and readGlobalConf; any other value selects vc_ST.json
   * and setUpdateList.
   */
  public String type;
  public String configFolderPath;
  public String cfgFileName;
  public boolean isDownloadJSON;
    /**
     * Counts consecutive failed downloads; reset to zero on success and when the error dialog is
     * shown.
     */
    public int failCount = 0;

  public JSONReader(VCManager vcManager, String url, String type, boolean isDownloadJSON) {
    this.vcManager = vcManager;
    this.url = url;
    this.type = type;
    this.isDownloadJSON = isDownloadJSON;
  }

  /**
   * Use AsyncTask to do http download action.
   */
  public void getJSON() {
    new JSONDownload().execute(url);

  }

  /**
   * Http download
   */
  private class JSONDownload extends AsyncTask<String, Void, JSONObject> {

    /**
     * Fields so the finally block can close whatever was opened before an exception; each attempt
     * uses a new task, so they start out null.
     */
    InputStream input = null;
    OutputStream output = null;
    HttpURLConnection connection = null;

    @Override
        protected JSONObject doInBackground(String... sUrl) {
      JSONObject json = null;
      byte data[] = new byte[1024];
      int count;

        // Both values are set on the background thread before either branch uses them.
        configFolderPath = vcManager.ctx.getFilesDir().toString() + File.separator + "ST" + File.separator + "sys_conf";
        cfgFileName = (type.equals("globalCfg")) ? "global_conf.json" : "vc_ST.json";

      // Any exception in either branch is swallowed, leaving json null.
      try {
          if (isDownloadJSON) {
              if (DEBUG) Log.d(TAG, "Start reading: " + url);
              URL sourceUrl = new URL(sUrl[0]);
              connection = (HttpURLConnection) sourceUrl.openConnection();
              connection.connect();

              // A status other than 200 yields null, which the retry logic treats as a failure.
              if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                  return null;
              }

              input = connection.getInputStream();
              File dir = new File(configFolderPath);
              if (!dir.exists()) {
                  dir.mkdirs();
              }
              output = new FileOutputStream(configFolderPath + File.separator + cfgFileName);
              while ((count = input.read(data)) != -1) {
                  output.write(data, 0, count);
              }
              json = Utility.readJson(configFolderPath + File.separator + cfgFileName);
          }
          else
          {
              json = Utility.readJson(configFolderPath + File.separator + cfgFileName);

          }
      }
      catch (Exception e) {
      }
      finally {
        try {
          if (input != null)
            input.close();
          if (output != null)
            output.close();
        }
        catch (IOException e) {
        }

        if (connection != null)
          connection.disconnect();
      }

      return json;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
      super.onPostExecute(result);
      try {
        onJSONDownloaded(result);
      }
      catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
      }
      catch (Resources.NotFoundException e) {
        e.printStackTrace();
      }
      catch (JSONException e) {
        e.printStackTrace();
      }
    }

  }

  public void onJSONDownloaded(JSONObject result) throws PackageManager.NameNotFoundException, Resources.NotFoundException, JSONException {
    if (result != null) {
      if (DEBUG) Log.d(TAG, "Read success: " + type);
      failCount = 0;
      if (type.equals("globalCfg")) {
              vcManager.readGlobalConf(result);
      }
      else {
        vcManager.setUpdateList(result);
      }
    }
    else {
        if (isDownloadJSON){
            // With failCount starting at 0, the first and second failures each retry and raise it
            // to 1 and 2; the third failure finds 2, resets it and shows the dialog, so a download
            // is tried three times.
            if (failCount > 1){
                failCount = 0;
                Log.i("", "else vcmanager.showerrordialog fail count");
                vcManager.showErrorDialog(type);
            }
            else {
                failCount++;
                if (DEBUG) Log.d(TAG, "No of retry" +failCount);
                Log.i("", "Check is downloadjson ");
                new JSONDownload().execute(url);
            }

        }else {
            vcManager.showErrorDialog(type);
            Log.i("", "else vcmanager.showerrordialog");
        }
    }

  }
}
