/*
 * Static helpers used across the app: Android dialogs and click listeners, Java object
 * serialization to and from byte arrays, JSON file reading and array editing, recursive deletion
 * and sizing of file trees, and cleanup of dated cache folders and image preference keys. The
 * class has no fields, so calls share no state beyond the app's files directory and its
 * "globalCfg" preferences. getfolderToRemove only lists old dated folders, while deleteRecursive
 * can remove such a tree. lockOrientation and goToMarketListener cast their Context to Activity,
 * so they need an Activity context.
 */
package com.soldezo.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.util.Log;

import com.soldezo.R;
import com.soldezo.definition.Constant;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utility {
    /**
     * Builds and shows a two-button dialog that can't be cancelled with back or an outside touch,
     * so it closes only through the confirm or cancel button, whose handlers are the given
     * listeners.
     */
    public static void showError(Context ctx,  String msg,   android.content.DialogInterface.OnClickListener click_ok, android.content.DialogInterface.OnClickListener click_cancel)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(ctx.getResources().getString(R.string.confirm),click_ok)
                .setNegativeButton(ctx.getResources().getString(R.string.cancel),click_cancel);
        AlertDialog alert = builder.create();
        alert.show();


    }


    /**
     * Inverse of serializeObject. The bytes must start with a Java serialization stream header,
     * and the class of the stored object must be loadable in this process, or readObject throws
     * ClassNotFoundException.
     */
    public static Object deserializeBytes(byte []sData) throws IOException, ClassNotFoundException{

        ByteArrayInputStream byteStream = new ByteArrayInputStream(sData);
        ObjectInputStream objectInput = new ObjectInputStream(byteStream);

        Object object = objectInput.readObject();
        objectInput.close();

        return object;

    }

    /**
     * Writes obj and everything it references with Java serialization; any object in that graph
     * that isn't Serializable causes a NotSerializableException.
     */
    public static byte[] serializeObject(Object obj) throws IOException {

        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

        ObjectOutputStream objectOutput =  new ObjectOutputStream(byteStream);

        objectOutput.writeObject(obj);
        // Flushes before reading the buffer so data still held inside the ObjectOutputStream
        // reaches byteStream; without it the returned array could be cut short.
        objectOutput.flush();

        byte []buffer = byteStream.toByteArray();
        byteStream.close();
        objectOutput.close();

        Log.i("","byte ser ");

        return buffer;



    }









    /**
     * Builds a zip download URL from the name's last underscore-separated part, whose first eight
     * characters are read as yyyyMMdd. For example "abc_YYYYMMDDx" gives the path segments
     * YYYY/MM/DD, followed by "abc_YYYYMMDDx.zip". If that part has fewer than eight characters,
     * substring throws StringIndexOutOfBoundsException.
     */
    public static String getDownloadFile(String rss){
        String nameParts[] = rss.split("_");
        Log.d("","fileNametemp : "+"http://feeds.example/updates/"+nameParts[nameParts.length - 1].substring(0,4)+"/"+nameParts[nameParts.length - 1].substring(4,6)+"/"+nameParts[nameParts.length - 1].substring(6,8)+"/"+rss+".zip");
        return "http://feeds.example/updates/"+nameParts[nameParts.length - 1].substring(0,4)+"/"+nameParts[nameParts.length - 1].substring(4,6)+"/"+nameParts[nameParts.length - 1].substring(6,8)+"/"+rss+".zip";
    }

    /**
     * Reads the whole file as text in the platform default charset and parses it as one JSON
     * object. A read failure is only logged, so parsing then sees whatever text was gathered
     * before it.
     */
    public static JSONObject readJson(String path) throws JSONException {
        String text = "";


        try {
            FileInputStream inputStream= new FileInputStream(new File(path));


            InputStreamReader inputStreamReader= new InputStreamReader(inputStream);
            BufferedReader bufferedReader= new BufferedReader(inputStreamReader);
            String temp = bufferedReader.readLine();
            while( temp != null ){
                // Lines are joined without separators. That is harmless for JSON, because line
                // breaks are only whitespace between tokens.
                text = text + temp;
                temp=bufferedReader.readLine();
            }

            Log.d("","JSONObject readJson: "+text);

            inputStreamReader.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("","ut  " +e.getMessage());
        }
        try {
            return new JSONObject(text);
        }
        catch (JSONException e){
            throw e;
        }
    }
    /**
     * Returns a new array instead of editing the original. Because asList drops entries that
     * aren't objects, index counts only object entries, and the result holds only objects. An
     * index out of range throws IndexOutOfBoundsException.
     */
    public static JSONArray jsonarray_remove(JSONArray original, int index){
        List<JSONObject> asList = asList(original);
        asList.remove(index);
        JSONArray jsArray = new JSONArray();
        for (JSONObject object : asList) {
            jsArray.put(object);
        }
        return jsArray;
    }
    public static List<JSONObject> asList(JSONArray array) {
        int len = array.length();
        ArrayList<JSONObject> list = new ArrayList<JSONObject>(len);
        for (int i = 0; i < len; i++) {
            // optJSONObject returns null for entries that are not JSON objects, such as numbers,
            // strings or nested arrays, so those entries are skipped.
            JSONObject obj = array.optJSONObject(i);
            if (obj != null) {
                list.add(obj);
            }
        }
        return list;
    }



    /**
     * true pins portrait orientation; false lets the sensor pick any of the four orientations. ctx
     * must be an Activity, or the cast throws ClassCastException.
     */
    public static void lockOrientation(boolean doLock,Context ctx) {
        if (doLock) {
            ((Activity) ctx).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            ((Activity) ctx).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }

    }

    /**
     * Depth-first: children are deleted before their directory, because File.delete fails on a
     * directory that is not empty.
     */
    public static void deleteRecursive(File dir) {
        if (dir.isDirectory()) {
            for (File child : dir.listFiles())
                deleteRecursive(child);
        }

        dir.delete();
    }

    /**
     * Adds up file lengths in bytes through every nested directory; a path that does not exist
     * counts as 0.
     */
    public static long dirSize(File dir) {


        long result = 0;

        if(dir.exists())
            {
            File[] fileList = dir.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                // Recursive call if it's a directory
                if (fileList[i].isDirectory()) {
                    result += dirSize(fileList[i]);
                } else {
                    // Sum the file size in bytes
                    result += fileList[i].length();
                }
            }
            return result; // return the file size
        }

        return 0;
    }


    /**
     * For each section in Constant.sectionsToRemove, reads ST/json/<section>/daily_config.json
     * under the files directory and parses its key "0" as yyyyMMdd. Two days before that date
     * becomes the cutoff. It then collects subdirectories of ST/json/<section> and
     * ST/news_pic/<section> whose eight-character name parses to a date strictly before the
     * cutoff. Example: if "0" is day D, a folder for D-3 is collected, but D-2 is kept.
     */
    public static ArrayList<File> getfolderToRemove(Context ctx) {
        String[] mainArray = new String[]{"json","news_pic"};
        ArrayList<File> fileList = new ArrayList<File>();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        for (String section : Constant.sectionsToRemove) {
            // Set by the json branch, which runs first; news_pic folders use the same cutoff.
            Calendar cutoff = null;
            for (String rootFolder : mainArray) {
                try {
                    Log.d("","rootFolder folder: "+rootFolder);
                    // Each root folder has its own try block, so a missing or unreadable config is
                    // logged and the news_pic pass for the same section still runs.
                    if (rootFolder.equals("json")) {
                        //get daily_config
                        InputStream stream = new FileInputStream(ctx.getFilesDir().toString() + "/ST/" + rootFolder + "/" + section + "/" + "daily_config.json");
                        Log.d("","rootFolder before: "+ctx.getFilesDir().toString() + "/ST/" + rootFolder + "/" + section + "/" + "daily_config.json");
                        int size = stream.available();
                        byte[] buffer = new byte[size];
                        stream.read(buffer);
                        stream.close();
                        String json_str = new String(buffer, "UTF-8");

                        JSONObject json_obj = new JSONObject(json_str );
                        Calendar newCal = Calendar.getInstance();
                        newCal.setTime(formatter.parse(json_obj.getString("0")));
                        newCal.add(Calendar.DATE, -2);
                        cutoff = newCal;
                        json_obj = null;



                        String path = ctx.getFilesDir().toString() + "/ST/" + rootFolder + "/" + section + "/";
                        File files_list = new File(path);

                        Log.d("","rootFolder : "+files_list);
                        if (files_list.isDirectory()) {

                            // read folder json

                            for (File file : files_list.listFiles()) {
                                String pathParts[] = file.getAbsolutePath().split("/");
                                String entryName = pathParts[pathParts.length - 1];
                                // Only names of exactly eight characters can be yyyyMMdd folder
                                // names; anything else is skipped.
                                if(entryName.length()!=8){
                                    continue;
                                }
                                Calendar oldCal = Calendar.getInstance();
                                try {
                                    oldCal.setTime(formatter.parse(entryName));
                                } catch (ParseException pw) {
                                    pw.printStackTrace();
                                }
                                if (oldCal != null && (oldCal.before(newCal) && file.isDirectory())) {
                                    fileList.add(file);

                                }
                            }
                        }

                    } else if (rootFolder.equals("news_pic")) {
                        String path = ctx.getFilesDir().toString() + "/ST/" + rootFolder + "/" + section + "/";
                        File files_list = new File(path);
                        Log.d("","rootFolder : "+files_list);
                        if (files_list.isDirectory()) {
                            for (File file : files_list.listFiles()) {
                                String pathParts[] = file.getAbsolutePath().split("/");
                                String entryName = pathParts[pathParts.length - 1];
                                if(entryName.length()!=8){
                                    continue;
                                }
                                Calendar oldCal = Calendar.getInstance();
                                try {
                                    oldCal.setTime(formatter.parse(entryName));
                                } catch (ParseException pw) {
                                    pw.printStackTrace();
                                }
                                // Without a cutoff (no readable daily_config) nothing is collected.
                                if (oldCal != null && (oldCal.before(cutoff) && file.isDirectory())) {
                                    fileList.add(file);
                                }
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e){
                    e.printStackTrace();
                } catch (ParseException e){
                    e.printStackTrace();
                }
            }
        }
        return fileList;
    }

    public static void clearImageVC(Context ctx){
        // Removes every key in the "globalCfg" preferences that contains "img_" anywhere, not just
        // as a prefix. The keys are read through getAll first, and the removals take effect
        // together at commit, which writes them synchronously.
        SharedPreferences preferencs = ctx.getSharedPreferences("globalCfg", Context.MODE_PRIVATE);
        Map<String,?> keys = preferencs.getAll();
        SharedPreferences.Editor editor = preferencs.edit();


        for(Map.Entry<String,?> entry : keys.entrySet()){
            if(entry.getKey().indexOf("img_")>-1){
                editor.remove(entry.getKey());
            }
        }

        editor.commit();
    }


    /**
     * Shows a single-button informational dialog; the button only dismisses it.
     */
    public static void showAlertDialog(Context context, String title,
                                       String message,  String pressOK) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        alertDialog.setMessage(message);

        alertDialog.setTitle(title);

        alertDialog.setPositiveButton(pressOK,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = alertDialog.create();
        alert.show();
    }
    /**
     * Returns the dialog without showing it, so the caller must call show and later dismiss. It is
     * not cancelable, so back does not close it during a download.
     */
    public static ProgressDialog showDownloadingDialog(Context ctx)
    {
        ProgressDialog pd = new ProgressDialog(ctx);
        pd.setCancelable(false);
        pd.setTitle(ctx.getResources().getString(R.string.system_info));
        pd.setMessage(ctx.getResources().getString(R.string.downloading));
        return pd;
    }

    /**
     * Returns a listener that opens marketURL with ACTION_VIEW and then finishes the calling
     * screen. ctx must be an Activity for the finish cast to work.
     */
    public static DialogInterface.OnClickListener goToMarketListener(final Context ctx,final String marketURL) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(marketURL));
                ctx.startActivity(intent);
                ((Activity)ctx).finish();
            }
        };
    }
    public static Map<String, String> getQueryMap(String query)
    {
        // Every pair must contain "=", or indexing [1] throws ArrayIndexOutOfBoundsException.
        // Values are not URL-decoded, "a=" gives an empty value, and for "a=b=c" the value is "b".
        String[] params = query.split("&");
        Map<String, String> map = new HashMap<String, String>();
        for (String param : params)
        {
            String name = param.split("=")[0];
            String value = param.split("=", -1)[1];
            // If a name repeats, the later pair overwrites the earlier value.
            map.put(name, value);
        }
        return map;
    }
}
