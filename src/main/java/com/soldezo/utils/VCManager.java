/*
 * Loads the app's global configuration and a server list of timestamps, and decides which content
 * archives must be fetched. getGlobalConf starts the config fetch. readGlobalConf parses that
 * config: it stages values in cfgEditor, may show an app-update dialog, and then hands off to
 * readGlobal. readGlobal rebuilds the section tables held on MyApp, commits the staged preferences
 * and calls getUpdateList, which starts a second fetch whose result setUpdateList turns into
 * download lists. cfgEditor, linkParms, offlineSectionIDList and the two readers are shared across
 * these steps, so their order matters, and parse failures at either stage go to showErrorDialog,
 * which retries through the stored reader.
 */
package com.soldezo.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.Log;

import com.soldezo.R;
import com.soldezo.activities.MainActivity;
import com.soldezo.activities.WelcomePageActivity;
import com.soldezo.definition.Constant;
import com.soldezo.definition.MyApp;
import com.soldezo.downloadmanager.utils.NetworkUtils;
import com.soldezo.downloadmanager.utils.StorageUtils;
import com.soldezo.fragment.WebFragment;
import com.soldezo.model.Category;
import com.soldezo.model.Section;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles version control operations
 */
public class VCManager
{
    private static final String TAG = "VCManager";
    /**
     * Debug-level logging in this class is made only when Constant.DEBUG is set.
     */
    private static final boolean DEBUG = Constant.DEBUG;

    /**
     * Both readers are kept so the retry button in showErrorDialog can repeat a fetch. Each one is
     * replaced on every getGlobalConf or getUpdateList call.
     */
    public JSONReader globalCfgReader, timeStampReader;
    public Context ctx;
    /**
     * cfgPref is the "globalCfg" preference file. It holds the staged config values, the
     * serialized category lists and the last-seen timestamps, which setUpdateList reads with a
     * default of 0.
     */
    public SharedPreferences cfgPref;
    public SharedPreferences modePref;
    /**
     * cfgEditor is created only in readGlobalConf and committed at the end of readGlobal, so
     * readGlobal relies on readGlobalConf having run first.
     */
    public SharedPreferences.Editor cfgEditor, modeEditor;
    /**
     * linkParms is null for a full update check, or "sectionCode&catID" for a single-category
     * check. setUpdateList and the cancel button of showErrorDialog both branch on it.
     */
    public String linkParms, senderID, gcmPath;
    /**
     * Holds the section IDs whose code contains "daily" in any letter case. setUpdateList scans
     * only these when offline mode is on.
     */
    public ArrayList<String> offlineSectionIDList;

    int timeOutInt = 3600;
    /**
     * Replaced by the stored configReqTimeout in getGlobalConf whenever one has been saved.
     */
    int confRequestTimeout = 3;

    public StorageUtils checkStorage;
    /**
     * Both preference files are private to the app. isExitOnCancelRetry decides whether cancelling
     * the error dialog closes the activity or refreshes the web page.
     */
    public VCManager(Context _ctx, boolean isExitOnCancelRetry)
    {
        ctx = _ctx;
        cfgPref = ctx.getSharedPreferences("globalCfg", Context.MODE_PRIVATE);
        modePref = ctx.getSharedPreferences("offlineModeStatus",
                Context.MODE_PRIVATE);
        this.isExitOnCancelRetry = isExitOnCancelRetry;
        checkStorage = new StorageUtils(ctx);
    }

    public boolean isExitOnCancelRetry;

    /**
     * Responsible for getting the global configuration (global_conf.json) from
     * the server and store to the SharedPrefence
     */
    public void getGlobalConf()
    {
        if (DEBUG)
            Log.d(TAG, "updateGlobalConf");

        // -1 marks "not stored", so the default of 3 stays until a config has been saved once.
        if (cfgPref.getInt("configReqTimeout", -1) != -1)
        {
            confRequestTimeout = cfgPref.getInt("configReqTimeout", -1);
        }
        Log.i("", "abc start 2");
        // The last argument is false only when offline mode is on, its content is ready and no
        // network is available. For example, on=true, ready=true and no network gives false; any
        // other mix gives true.
        globalCfgReader = new JSONReader(this,
                "http://feeds.example/sys_conf/global_conf.json", "globalCfg",
                !MyApp.getInstance().offlineModeOn
                        || !MyApp.getInstance().offlineModeReady
                        || NetworkUtils.isNetworkAvailable(ctx));
        globalCfgReader.getJSON();
    }

    /**
     * Compare the current app version with the given newVersion
     * 
     * @return True means given version is newer than current version.
     */
    public boolean hasNewAppVersion(String newVersion)
            throws PackageManager.NameNotFoundException
    {
        String versionName = ctx.getPackageManager().getPackageInfo(
                ctx.getPackageName(), 0).versionName;

        // split takes a regex, so the dot is escaped. A part that is not a decimal integer makes
        // Integer.parseInt throw NumberFormatException out of this method.
        String[] oldV = versionName.split("\\.");
        String[] newV = newVersion.split("\\.");

        // Parts compare as numbers, whatever the string lengths; a missing part counts as 0.
        for (int i = 0; i < oldV.length || i < newV.length; i++)
        {
            // Example: with "1.2" installed and "1.10" offered, 1 equals 1, then 10 > 2 returns
            // true. "1.2" against "1.2.0" finds all parts equal and falls through.
            int newPart = i < newV.length ? Integer.parseInt(newV[i]) : 0;
            int oldPart = i < oldV.length ? Integer.parseInt(oldV[i]) : 0;

            if (newPart > oldPart)
            {
                return true;
            }
            else if (newPart < oldPart)
            {
                return false;
            }
        }

        // Equal versions reach here, so only a strictly newer version prompts an update.
        return false;
    }

    /**
     * Stages the downloaded config values in a new cfgEditor without committing them, then either
     * shows an update dialog or goes straight on to readGlobal. A missing required key throws
     * JSONException to the caller before anything is committed.
     */
    public void readGlobalConf(final JSONObject result)
            throws PackageManager.NameNotFoundException, Resources.NotFoundException, JSONException
    {
        if (DEBUG)
            Log.d(TAG,
                    "Global config exist,updating the config from downloaded json");

        // Update the value for the config variables
        cfgEditor = cfgPref.edit();
        cfgEditor.putInt("configReqTimeout", result.getInt("configReqTimeout"));
        cfgEditor.putInt("fileReqTimeout", result.getInt("fileReqTimeout"));
        cfgEditor.putInt("alertUpdate", result.getInt("alertUpdate"));
        // adsOn and appVer_new are copied from values already stored in cfgPref, not from result.
        cfgEditor.putString("adsOn", cfgPref.getString("S2EA", null));
        cfgEditor.putInt("comScoreOn", result.getInt("S2EC"));
        cfgEditor.putString("appVer_new",
                cfgPref.getString("appVer", null));

        // optInt gives 0 when the key is absent, whereas the getInt calls above throw.
        cfgEditor.putInt("offlineModeMinFreeSpace",
                result.optInt("offlineModeMinFreeSpace", 0));

        // Check if need to update the app
        if (hasNewAppVersion(result.getString("appVer_an")))
        {
            // Serves as the cancel button of an optional update. Declining the update continues
            // startup exactly as the no-update branch does, including the storage check.
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    if (checkStorage())
                        readGlobal(result);
                    else
                        showStorageAlert();
                }
            };
            // With forceUpdate equal to 1, the dialog cannot be cancelled and offers only the
            // market button, so readGlobal is never reached from this call. Any other value also
            // offers cancel, which runs listener.
            if (result.getInt("forceUpdate") == 1)
                new AlertDialog.Builder(ctx)
                        .setTitle(ctx.getResources().getString(R.string.system_info))
                        .setMessage(
                                ctx.getResources().getString(R.string.app_update)
                                        + "("
                                        + ctx.getResources().getString(R.string.new_ver)
                                        + result.getString("appVer_an")
                                        + ")")
                        .setPositiveButton(R.string.go_to_market,
                                Utility.goToMarketListener(ctx, result
                                        .getString("storeLink_an")))
                        .setCancelable(false).show();
            else
                new AlertDialog.Builder(ctx)
                        .setTitle(ctx.getResources().getString(R.string.system_info))
                        .setMessage(
                                ctx.getResources().getString(R.string.app_update)
                                        + "("
                                        + ctx.getResources().getString(R.string.new_ver)
                                        + result.getString("appVer_an")
                                        + ")")
                        .setPositiveButton(R.string.go_to_market,
                                Utility.goToMarketListener(ctx, result
                                        .getString("storeLink_an")))
                        .setNegativeButton(R.string.cancel,
                                listener)
                        .setCancelable(false).show();
        }
        else
        {
            if (checkStorage())
                readGlobal(result);
            else
                showStorageAlert();
        }
    }

    /**
     * Rebuilds every section collection on MyApp from the config, so earlier contents are dropped
     * on each call. The tab sections come from SMenu and the left menu from LMenu. It then commits
     * cfgEditor and starts the timestamp check.
     */
    public void readGlobal(JSONObject result)
    {
        try
        {

            // Initialize the section informations
            JSONArray sectionArr = null;
            // getJSONArray throws when SMenu is absent, which lands in the JSONException catch at
            // the end.
            sectionArr = result.getJSONArray("SMenu");
            Log.i("", "abc sections" + sectionArr.toString() + " length "
                    + sectionArr.length());
            senderID = result.getString("gcmAppID");
            Log.i("", "senderid " + senderID);
            gcmPath = result.getString("gcmRegAddr");
            // enableIntro and enableOffline default to "1" when their keys are missing.
            MyApp.getInstance().enableIntro = result.has("enableIntro") ? result
                    .getString("enableIntro") : "1";
            MyApp.getInstance().enableOfflineMode = result
                    .has("enableOffline") ? result.getString("enableOffline")
                    : "1";
            // Reads the user's auto_clean preference, which defaults to on, and stores it as "1"
            // or "0".
            MyApp.getInstance().enableAutoClean = cfgPref.getBoolean(
                    "auto_clean", true) ? "1" : "0";
            MyApp.getInstance().sectionMap = new HashMap<String, Section>();
            MyApp.getInstance().sectionIDList = new ArrayList<String>();
            MyApp.getInstance().sectionNameList = new ArrayList<String>();
            MyApp.getInstance().sectionNameIDMap = new HashMap<String, String>();
            offlineSectionIDList = new ArrayList<String>();
            MyApp.getInstance().adobeCatMap = new HashMap<String, String>();

            JSONArray adobeArr = null;
            adobeArr = result.getJSONArray("AdobeCat");
            if (sectionArr != null)
            {
                int j;
                for (j = 0; j < sectionArr.length(); j++)
                {
                    Log.i("", "abc for " + j + " sections : "
                            + sectionArr.length());
                    ArrayList<Category> tmpCatList;
                    ArrayList<String> tmpContentList;
                    JSONArray tmpJArray;
                    StringBuilder tmpJson = new StringBuilder();

                    // Section definition
                    tmpCatList = new ArrayList<Category>();
                    tmpContentList = new ArrayList<String>();
                    JSONObject sectionObj = sectionArr.getJSONObject(j);
                    String sectionName = sectionObj.getString("name");
                    String sectionCode = sectionObj.getString("sid");
                    String sectionPath = sectionObj.getString("pagePath");

                    // The first section's sid becomes the start position.
                    if (j == 0)
                        MyApp.getInstance().configStartPostition = sectionCode;

                    Log.i("", "MyApp.getInstance().configStartPostition "
                            + MyApp.getInstance().configStartPostition);

                    // controlContent must hold an array for every sid. A missing one aborts the
                    // whole parse through the JSONException catch.
                    JSONObject contentObj = result
                            .getJSONObject("controlContent");
                    tmpJArray = contentObj.getJSONArray(sectionCode);
                    Log.i("", "controlcontentobj " + tmpJArray.toString());
                    for (int k = 0; k < tmpJArray.length(); k++)
                    {
                        tmpContentList.add(tmpJArray.getString(k));
                    }

                    // Each section's categories come from a top-level "<sid>CatList" array. For
                    // example, sid "news" reads "newsCatList", and the serialized list is staged
                    // under that same key.
                    tmpJArray = result.getJSONArray(sectionCode + "CatList");
                    for (int k = 0; k < tmpJArray.length(); k++)
                    {
                        JSONObject catObj = tmpJArray.getJSONObject(k);

                        tmpCatList.add(new Category(catObj.getString("cid"),
                                catObj.getString("name"), catObj
                                        .getString("preload")));
                    }

                    // A serialization failure is only printed. The section is still registered
                    // with its in-memory category list.
                    try
                    {
                        tmpJson.append(Utility.serializeObject(tmpCatList));
                        cfgEditor.putString(sectionCode + "CatList",
                                tmpJson.toString());
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    // The Section keeps its index j, so SMenu order is preserved both here and in
                    // sectionIDList.
                    MyApp.getInstance().sectionMap.put(sectionCode, new Section(
                            sectionName, j, sectionCode, tmpContentList,
                            tmpCatList, true, sectionPath));
                    MyApp.getInstance().sectionIDList.add(sectionCode);
                    MyApp.getInstance().sectionNameList.add(sectionName);
                    MyApp.getInstance().sectionNameIDMap.put(sectionName,
                            sectionCode);

                    // Example: sid "DailyNews" lowers to "dailynews" and is added; sid "news" is
                    // not.
                    if (sectionCode.toLowerCase().contains("daily"))
                    {
                        offlineSectionIDList.add(sectionCode);
                        Log.i("",
                                "abc sectioncode.tolowercase contains daily "
                                        + sectionCode.toLowerCase());
                    }
                }
            }

            // Initialize the Lmenu information
            MyApp.getInstance().leftSectionMap = new HashMap<String, Section>();
            MyApp.getInstance().leftSectionNameList = new ArrayList<String>();
            MyApp.getInstance().leftSectionIDList = new ArrayList<String>();
            JSONArray leftSectionArr = null;
            leftSectionArr = result.getJSONArray("LMenu");
            if (leftSectionArr != null)
            {
                for (int i = 0; i < leftSectionArr.length(); i++)
                {
                    JSONObject sectionObj = leftSectionArr.getJSONObject(i);
                    String sectionName = sectionObj.getString("name");
                    String sectionCode = sectionObj.getString("sid");
                    String webPagePath = sectionObj.getString("pagePath");
                    // optString returns an empty string when offlineAccess is absent, so left-menu
                    // items need not declare it.
                    String offlineAccess = sectionObj
                            .optString("offlineAccess");

                    MyApp.getInstance().leftSectionMap.put(
                            sectionCode,
                            new Section(sectionName, i, sectionCode, true,
                                    webPagePath, offlineAccess));
                    MyApp.getInstance().leftSectionNameList.add(sectionName);
                    MyApp.getInstance().leftSectionIDList.add(sectionCode);
                }
            }

            // Remove the cached folders and images
            if (MyApp.getInstance().enableAutoClean.equals("1")
                    && !MyApp.getInstance().offlineModeOn)
            {
                for (File f : Utility.getfolderToRemove(ctx))
                    Utility.deleteRecursive(f);
                Utility.clearImageVC(ctx);
            }

            if (adobeArr != null)
            {
                // Entries are keyed by value and map to name, the reverse of the JSON layout. A
                // repeated value keeps the last name.
                for (int j = 0; j < adobeArr.length(); j++)
                {
                    JSONObject adobeObj = adobeArr.getJSONObject(j);
                    String adobeName = adobeObj.getString("name");
                    String adobeValue = adobeObj.getString("value");
                    MyApp.getInstance().adobeCatMap.put(adobeValue, adobeName);
                }
            }

            // Save the config before the timestamp comparison
            cfgEditor.commit();
            // Uses the same rule as getGlobalConf: false only when offline mode is on and ready
            // and there is no network.
            boolean online = !MyApp.getInstance().offlineModeOn || !MyApp.getInstance().offlineModeReady
                || NetworkUtils.isNetworkAvailable(ctx);
            // Call timeStamp() for updates checking
            getUpdateList(null, online);
        }
        catch (JSONException e)
        {
            // "globalCfg" makes the retry button refetch the global config. At this point the
            // section collections may be partly filled and cfgEditor is still uncommitted.
            showErrorDialog("globalCfg");
            e.printStackTrace();
        }
    }
    
    
    /**
     * Storage is checked only when offline mode is on but its content is not ready yet. Every
     * other case passes.
     */
    private boolean checkStorage(){
        if(MyApp.getInstance().offlineModeOn && !MyApp.getInstance().offlineModeReady)
            return checkStorage.checkAvailableStorage();
        else return true;
    }
    
    private void showStorageAlert(){
        AlertDialog.Builder ad = new AlertDialog.Builder(ctx);
        ad.setCancelable(false);
        ad.setTitle(ctx.getResources().getString(R.string.exceed_storage_title));
        // Available bytes are shown as whole megabytes after two integer divisions by 1024. For
        // example, 52428800 bytes shows 50MB and 1048575 shows 0MB.
        ad.setMessage(ctx.getResources().getString(R.string.exceed_storage_msg) + StorageUtils.LOW_STORAGE_THRESHOLD_IN_MB + "MB," + ctx.getResources().getString(R.string.current_size) + checkStorage.getAvailableStorage()/1024L/1024L + "MB");
        // The only button finishes the activity, so ctx must be an Activity here, and the dialog
        // cannot be dismissed any other way.
        ad.setPositiveButton(ctx.getResources().getString(R.string.close_app),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        ((Activity) ctx).finish();
                    }
                });
        ad.create().show();
    }

    /**
     * Requests the time stamp list from the server to check for updates
     */
    public void getUpdateList(String link, boolean networkAvailable)
    {
        if (DEBUG)
            Log.d(TAG, "getUpdateList");
        linkParms = link;

        if(MyApp.getInstance().sectionMap != null && MyApp.getInstance().sectionMap.size() != 0){
            timeStampReader = new JSONReader(this, "http://feeds.example/sys_conf/vc_ST.json",
                    "timeStampList", networkAvailable);
            timeStampReader.getJSON();
        }
        else
        {
            Log.i("", "abc getupdate show error");
            showErrorDialog("globalCfg");
        }
    }

    /**
     * Parses the time stamp list and builds the lists of files to download.
     * 
     * @param result
     *            JSON object contain the update details
     */
    public void setUpdateList(JSONObject result)
    {
        if (DEBUG)
            Log.d(TAG, "TimeStamp list exist, generate the download queue");

        // Recreated on every call, so names from a previous check never linger.
        MyApp.getInstance().mustExistFileList = new ArrayList<String>();
        String tmpZipTimeStamp;

        try
        {

            if (linkParms == null)
            {

                tmpZipTimeStamp = result.getString("anVer_ST");
                // Stored timestamps default to 0, so any positive server value counts as newer on
                // first run.
                if (Long.parseLong(tmpZipTimeStamp) > cfgPref.getLong(
                        "anVer_ST", 0))
                {
                    // coreFilePath is set only when the core archive is newer; otherwise it keeps
                    // whatever value it already had.
                    MyApp.getInstance().coreFilePath = "http://feeds.example/updates/"
                            + "anVer_ST_" + tmpZipTimeStamp + ".zip";
                }

                ArrayList<String> sectionList;
                // In offline mode, only the "daily" sections collected in readGlobal are scanned
                // for required archives.
                if (MyApp.getInstance().offlineModeOn)
                    sectionList = offlineSectionIDList;
                else
                    sectionList = MyApp.getInstance().sectionIDList;

                for (String sectionCode : sectionList)
                {
                    Section section = MyApp.getInstance().sectionMap
                            .get(sectionCode);

                    ArrayList<String> controlContent = section.controlContent;

                    if (controlContent.size() != 0)
                    {
                        for (String content : controlContent)
                        {
                            String tmpCatName = sectionCode + "_" + content;
                            if (DEBUG)
                                Log.d(TAG, "Get control file: " + tmpCatName);

                            // A missing timestamp key throws JSONException and ends the whole
                            // check in the timestamp error dialog.
                            tmpZipTimeStamp = result.getString(tmpCatName);
                            if (Long.parseLong(tmpZipTimeStamp) > cfgPref
                                    .getLong(tmpCatName, 0))
                            {
                                // A newer archive is listed only for sections whose
                                // isFirstCatReady is set. For example, sid "s1", content "top",
                                // server "1500" and stored 1200 give "s1_top_1500".
                                if (section.isFirstCatReady)
                                {
                                    String newZipName = tmpCatName + "_"
                                            + tmpZipTimeStamp;
                                    MyApp.getInstance().mustExistFileList
                                            .add(newZipName);
                                }
                            }
                        }
                    }

                    for (Category cat : section.catList)
                    {
                        // Only categories marked preload are required here. The rest are collected
                        // in the later loop over all sections.
                        if (cat.preload)
                        {
                            String tmpCatName = sectionCode + "_" + cat.id;
                            if (DEBUG)
                                Log.d(TAG, "Get the preload category: "
                                        + tmpCatName);

                            tmpZipTimeStamp = result.getString(tmpCatName);
                            if (Long.parseLong(tmpZipTimeStamp) > cfgPref
                                    .getLong(tmpCatName, 0))
                            {
                                if (section.isFirstCatReady)
                                {
                                    String newZipName = tmpCatName + "_"
                                            + tmpZipTimeStamp;
                                    MyApp.getInstance().mustExistFileList
                                            .add(newZipName);
                                }
                            }
                            Log.d("", "tmpCatName tmpZipTimeStamp : "
                                    + tmpCatName + "_" + tmpZipTimeStamp);
                        }
                    }
                }
                // Check the offline feed
                String tmpID;
                MyApp.getInstance().offlineCatList = new ArrayList<String>();
                MyApp.getInstance().onlineCatList = new ArrayList<String>();
                if (MyApp.getInstance().offlineIDList != null)
                {
                    for (String id : MyApp.getInstance().offlineIDList)
                    {
                        tmpID = id;
                        // Each offline feed id must have a timestamp key; its "img_" counterpart
                        // is optional.
                        tmpZipTimeStamp = result.getString(tmpID);
                        if (Long.parseLong(tmpZipTimeStamp) > cfgPref.getLong(
                                tmpID, 0))
                            MyApp.getInstance().offlineCatList.add(tmpID + "_"
                                    + tmpZipTimeStamp);
                        // Prepare for the img
                        try
                        {
                            tmpID = "img_" + id;
                            tmpZipTimeStamp = result.getString(tmpID);
                            if (Long.parseLong(tmpZipTimeStamp) > cfgPref
                                    .getLong(tmpID, 0))
                                MyApp.getInstance().offlineCatList.add(tmpID
                                        + "_" + tmpZipTimeStamp);
                        }
                        catch (JSONException e)
                        {
                            // No image time stamp for this feed
                        }
                    }
                }
                Log.d("", "");
                // Do the rest category updates
                for (String sectionCode : MyApp.getInstance().sectionIDList)
                {
                    Section section = MyApp.getInstance().sectionMap
                            .get(sectionCode);

                    if (section.catList.size() > 0)
                    {
                        // A section with a single category adds nothing here.
                        for (int i = 1; i < section.catList.size(); i++)
                        {
                            // Ignore the first category
                            String tmpCatName = sectionCode + "_"
                                    + section.catList.get(i).id;
                            if (DEBUG)
                                Log.d(TAG, "Get category1: " + tmpCatName);

                            tmpZipTimeStamp = result.getString(tmpCatName);

                            if (Long.parseLong(tmpZipTimeStamp) > cfgPref
                                    .getLong(tmpCatName, 0))
                            {
                                Log.d(TAG, "Get category2: " + tmpCatName);
                                MyApp.getInstance().onlineCatList.add(tmpCatName
                                        + "_" + tmpZipTimeStamp);
                            }
                        }
                    }
                }
                Log.i("", "welcomePageActivity");
                // Only a welcome screen is told that the full check finished; other contexts get
                // no callback from it.
                if (ctx instanceof WelcomePageActivity)
                {
                    ((WelcomePageActivity) ctx).onCheckSuccess();
                }
            }
            else
            {
                // linkParms must look like "sectionCode&catID", e.g. "news&12" checks key
                // "news_12". sectionCode must also be a key in sectionMap.
                String catParm[] = linkParms.split("&");
                String sectionCode = catParm[0];
                String catID = catParm[1];
                if (MyApp.getInstance().sectionMap.get(sectionCode).catList
                        .size() > 0)
                {
                    String tmpCatName = sectionCode + "_" + catID;
                    if (DEBUG)
                        Log.d(TAG, "Get category2: " + tmpCatName);

                    tmpZipTimeStamp = result.getString(tmpCatName);
                    // A newer archive is downloaded as "<section>_<cat>_<timestamp>", while an
                    // up-to-date one just reloads the page. Both paths need ctx to be a
                    // MainActivity.
                    if (Long.parseLong(tmpZipTimeStamp) > cfgPref.getLong(
                            tmpCatName, 0))
                    {
                        ((MainActivity) ctx).startDownload(Utility.getDownloadFile(tmpCatName
                                + "_" + tmpZipTimeStamp));
                    }
                    else
                    {
                        ((WebFragment) ((MainActivity) ctx).webFragment).refreshPage(sectionCode,
                                catID);
                    }
                }
            }
        }
        catch (JSONException e)
        {

            // "timeStamp" makes the retry button rerun timeStampReader.
            showErrorDialog("timeStamp");
            e.printStackTrace();
        }
    }

    /**
     * Display server not responding alert, provide retry & cancel options
     */
    public void showErrorDialog(String dialogName)
    {
        DialogInterface.OnClickListener retryListener = null;
        if (dialogName.equals("globalCfg"))
        {
            retryListener = new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // Reuses the reader of the failed request, so the same fetch is repeated.
                    globalCfgReader.getJSON();
                }
            };
        }
        else
        {
            retryListener = new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    timeStampReader.getJSON();
                }
            };
        }
        // When isExitOnCancelRetry is false, ctx must be a MainActivity and linkParms must hold
        // "sectionCode&catID" for the refresh.
        DialogInterface.OnClickListener cancelListener = isExitOnCancelRetry ? new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                ((Activity) ctx).finish();
            }
        } : new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                WebFragment webpage = ((WebFragment)((MainActivity)ctx).webFragment);
                // No refresh happens when the web fragment is not set.
                if (webpage != null)
                {
                    String catParm[] = linkParms.split("&");
                    String sectionCode = catParm[0];
                    String catID = catParm[1];
                    webpage.refreshPage(sectionCode,
                            catID);
                }
            }
        };
        Utility.showError(ctx, ctx.getResources().getString(R.string.fail_getJSON),
                retryListener, cancelListener);
    }
}
