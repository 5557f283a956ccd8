/*
 * Receives download-progress broadcasts aimed at one activity and works through a queue of pending
 * downloads. The owning activity passes itself in, and only intents whose action equals that
 * activity's class name are handled. Each finished file (type 1) updates the shared progress value
 * and starts the service on the next queued URL. Once the queue is empty, it either finishes the
 * first download or closes the dialog and refreshes the web page. A failure (type 9) closes the
 * dialog and shows a connection alert chosen by the activity's type.
 */
package com.soldezo.receiver;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.soldezo.R;
import com.soldezo.activities.MainActivity;
import com.soldezo.activities.WelcomePageActivity;
import com.soldezo.definition.Constant;
import com.soldezo.definition.MyApp;
import com.soldezo.downloadmanager.utils.Utils;
import com.soldezo.fragment.WebFragment;
import com.soldezo.utils.Utility;

public class DownloadReceiver extends BroadcastReceiver {
    private static final boolean DEBUG = Constant.DEBUG;

    private String activity_name;
    private Context ctx;
    private boolean isFirstDownload;
    private boolean isRefreshNeed;
    private int totalFiles;

    private ProgressDialog dialog;

    /**
     * handleIntent casts ctx without checks. ctx must therefore be a WelcomePageActivity whenever
     * totalFiles is positive or isFirstDownload is true, and a MainActivity when a refresh is
     * needed.
     */
    public DownloadReceiver(Context ctx, boolean isFirstDownload, boolean isRefreshNeed, ProgressDialog dialog, int totalFiles) {
        this.ctx = ctx;
        // For example, a WelcomePageActivity context gives the action
        // "com.soldezo.activities.WelcomePageActivity".
        activity_name = ctx.getClass().getName();
        this.isFirstDownload = isFirstDownload;
        this.isRefreshNeed = isRefreshNeed;
        this.dialog = dialog;
        this.totalFiles = totalFiles;
        Log.i("", "onreceive12" + this.isFirstDownload);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        handleIntent(intent);
    }

    public void handleIntent(Intent intent) {
        // A non-null intent must carry an action, since getAction is called on it directly.
        if (intent != null && intent.getAction().equals(activity_name)) {
            // Type 1 advances the download queue and type 9 reports a failure. The other listed
            // types do nothing, and a missing type gives -1, which hits default.
            int type = intent.getIntExtra("type", -1);
            switch (type) {
                case 0:
                    break;
                case 1:
                    // Get the last part of the URL
                    String[] urlParts = intent.getStringExtra("url").split("/");
                    String fileNameWithZipExtension = urlParts[urlParts.length - 1];

                    // Without the .zip extension
                    String fileName = fileNameWithZipExtension.replace(".zip", "");


                    // For a url ending in /a_b_c.zip, this gives fileName a_b_c and parts [a, b,
                    // c].
                    String[] fileNameEachPart = fileName.split("_");

                    // Download the next queued file
                    if (Utils.itemCount() > 0) {
                        if (totalFiles > 0) {
                            // The count is read before removeItem below. With 10 files and 4 still
                            // queued, this gives (10 - 4) * 100 / 10 = 60.
                            MyApp.getInstance().downloadProgress = (int) ((double) (totalFiles - Utils.itemCount()) * 100 / (double) totalFiles);
                            ((WelcomePageActivity) ctx).updateDialog();
                        }

                        // setPackage makes the intent explicit, which startService requires on
                        // Android 5.0 and later. The head of the queue is removed and passed as
                        // url, with type 6.
                        Intent intentService = new Intent(Constant.intentName);
                        intentService.setPackage(ctx.getPackageName());
                        intentService.putExtra("activity_name", activity_name);
                        intentService.putExtra("type", 6);
                        intentService.putExtra("url", Utils.removeItem(0));
                        ctx.startService(intentService);

                    }
                    // Finish downloading part
                    else if (Utils.itemCount() == 0) {
                        Log.i("", "isFirstDownload0");
                        if (totalFiles > 0) {
                            MyApp.getInstance().downloadProgress = 100;
                            ((WelcomePageActivity) ctx).updateDialog();

                        }

                        // On a first download the welcome screen takes over. Later downloads only
                        // close the dialog, and a refresh happens only when a dialog exists.
                        if (isFirstDownload) {
                            ((WelcomePageActivity) ctx)
                                    .onFilesDownloaded();
                        } else {
                            if (dialog != null) {
                                dialog.dismiss();

                                // The refresh passes parts 0 and 1 joined by an underscore, then
                                // part 2, so a_b_c gives refreshPage("a_b", "c"). fileName
                                // therefore needs at least three parts.
                                if (isRefreshNeed) {
                                    if (fileName.toLowerCase().contains("ST_daily")) {
                                        ((WebFragment) ((MainActivity) ctx).webFragment).refreshPage(
                                                "ST_daily",
                                                fileNameEachPart[1]);
                                    } else {
                                        ((WebFragment) ((MainActivity) ctx).webFragment).refreshPage(
                                                fileNameEachPart[0]
                                                        + "_" + fileNameEachPart[1],
                                                fileNameEachPart[2]);
                                    }

                                }
                            }
                        }

                    }
                    break;
                case 3:
                    break;
                case 6:
                    Log.i("", "handleintent");
                    break;
                case 7:
                    break;
                case 8:


                    break;
                case 9:
                    String url = intent.getStringExtra("url");
                    String error_info = intent.getStringExtra("error_info");
                    // During a first download the dialog is left open here.
                    if (!isFirstDownload) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                    // The alert gets the failed url. For any other context, a generic dialog
                    // showing error_info appears, and only in debug builds.
                    if (ctx instanceof WelcomePageActivity) {
                        Log.d("", "tttturl : " + url);
                        ((WelcomePageActivity) ctx).showConnectionOutAlert(url);
                    } else if (ctx instanceof MainActivity) {
                        ((MainActivity) ctx).showConnectionOutAlert(url);
                    } else {
                        if (DEBUG) {
                            Utility.showAlertDialog(ctx, ctx.getResources().getString(R.string.system_info), error_info, ctx.getResources().getString(R.string.off));

                        }

                    }
                    break;
                default:
                    break;
            }

        }
    }

}
