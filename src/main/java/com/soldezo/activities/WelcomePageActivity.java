/*
 * Runs the launch cover screen. It forwards push payloads, loads the saved offline-mode flags, and
 * starts a VCManager check. It then downloads the core, must-exist and pending offline files with
 * a progress dialog. After that it checks Google Play Services, starts GCM registration in the
 * background when no valid ID is stored, and opens MainActivity. The offline flags live in both
 * the "offlineModeStatus" preferences and MyApp, and every path that changes them writes both.
 * Registration needs senderID and gcmRegPath, which are set from the version checker in
 * onCheckSuccess before onFilesDownloaded can start it.
 */
package com.soldezo.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.adobe.mobile.Config;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.firebase.database.FirebaseDatabase;
import com.soldezo.R;
import com.soldezo.definition.Constant;
import com.soldezo.definition.MyApp;
import com.soldezo.downloader.Downloader;
import com.soldezo.downloadmanager.utils.NetworkUtils;
import com.soldezo.downloadmanager.utils.Utils;
import com.soldezo.receiver.DownloadReceiver;
import com.soldezo.utils.Utility;
import com.soldezo.utils.VCManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class WelcomePageActivity extends Activity {
	private final static boolean DEBUG = Constant.DEBUG; 
	private String TAG = "WelcomePageActivity"; 
	private Context ctx = this;
	/**
	 * Replaced on each onCheckSuccess that has files to fetch; onDestroy, the offline-cancel
	 * confirm and showConnectionOutAlert's retry use whichever instance is current.
	 */
	private Downloader downloader = null;
	public ProgressDialog dialog;
	/* For GCM */
	/** Properties */
	private static final String PROPERTY_APP_VERSION = "appVersion";
	/**
	 * Key of the GCM registration ID in the preferences file returned by getGCMPreferences; stored
	 * together with PROPERTY_APP_VERSION.
	 */
	public static final String PROPERTY_REG_ID = "registration_id";
	public GoogleCloudMessaging gcm;
	
	/**
	 * Negative-button listener of checkPlayServices's dialog, so declining the Play Services
	 * prompt still reaches MainActivity, only without GCM.
	 */
	private DialogInterface.OnClickListener ingoreMissingGCM;
	public DownloadReceiver receiver;
	
	public String regid;

	/**
	 * Both set in onCheckSuccess from the version checker; RegisterBackground posts to gcmRegPath
	 * and registers with senderID, so it must not run before that.
	 */
	public  String gcmRegPath;
	public  String senderID;
	public VCManager versionChecker;
	
	/**
	 * Holds the "push_para" extra while this screen runs; enterMainPage passes it on to
	 * MainActivity only when startNotifyNews is true.
	 */
	public String push_news = "";
	public Boolean startNotifyNews = false;

	public static FirebaseDatabase mDatabase;
	
	/**
	 * Assigned in onCreate; enterMainPage edits through it, so enterMainPage depends on onCreate
	 * having got past the early push return.
	 */
	public SharedPreferences modePref;
	public Editor modeEditor;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A null or empty "push_para" extra counts as no push.
		if (getIntent().getStringExtra("push_para") != null && getIntent().getStringExtra("push_para").length() > 0){
			push_news = getIntent().getStringExtra("push_para");
			startNotifyNews = true;
			// With Constant.mainActivity set, the payload goes straight to NotifyNewsActivity and
			// this screen closes before any layout, preference or version work; otherwise it is
			// kept for enterMainPage.
			if (Constant.mainActivity != null){
				Intent intent = new Intent(WelcomePageActivity.this, NotifyNewsActivity.class);
				intent.putExtra("push_para",push_news);
				startActivity(intent);
				finish();
				return;
			}
		}

		// permitAll lifts every StrictMode thread restriction for the current thread, so disk and
		// network calls made on the main thread are not flagged.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.cover);
		
		// Config gets the application context here, before onResume calls collectLifecycleData.
		Config.setContext(this.getApplicationContext());
		
		Config.setDebugLogging(true);

		ingoreMissingGCM = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				enterMainPage();
			}
		};
		
		modePref = getSharedPreferences("offlineModeStatus", MODE_PRIVATE);
		// Copies the saved flags into MyApp, which the rest of the flow reads; offlineIDList stays
		// null when "checkedCat" was never stored.
		MyApp.getInstance().offlineModeOn = modePref.getBoolean("offlineModeOn", false);
		MyApp.getInstance().offlineModeReady = modePref.getBoolean("offlineModeReady", false);
		MyApp.getInstance().offlineIDList = modePref.getStringSet("checkedCat", null);
		/*Check version and update */
		if (!MyApp.getInstance().offlineModeOn){
			startVC();
		}else if (MyApp.getInstance().offlineModeOn && NetworkUtils.isConnectedWifi(this)){
			startVC();
		}else if (MyApp.getInstance().offlineModeOn && !NetworkUtils.isConnectedWifi(this)){
			showOfflineModeDownloadWarning();
		}
		
	}
	
	private void startVC(){
		// The Handler is created on the main thread, so the Runnable runs there 1000 ms later,
		// leaving the cover layout visible before the check starts.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				Log.i("","start 1");
				versionChecker = new VCManager(ctx, true);
				versionChecker.getGlobalConf();
			}
		}, 1000);
	}
	
	private void showOfflineModeDownloadWarning(){
		// Not cancelable, so the user must pick one of the two buttons and each path ends in
		// startVC.
		AlertDialog.Builder builder = new Builder(ctx);
		builder.setMessage(R.string.offline_wifi_warn);
		builder.setCancelable(false);
		builder.setTitle(R.string.system_info);
		builder.setPositiveButton(ctx.getResources().getString(R.string.continue_to_offline), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startVC();
			}
		});
		builder.setNegativeButton(ctx.getResources().getString(R.string.back_to_online), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// Turns offline mode off in both preferences and MyApp so they agree;
				// onCheckSuccess then leaves out the offline category files.
				SharedPreferences.Editor editor = ctx.getSharedPreferences("offlineModeStatus", MODE_PRIVATE).edit();
				editor.putBoolean("offlineModeOn", false);
				MyApp.getInstance().offlineModeOn = false;
				editor.putBoolean("offlineModeReady", false);
				MyApp.getInstance().offlineModeReady = false;
				editor.commit();
				
				startVC();
			}
		});
		builder.show();
	}
	/**
	 * Builds the download list from MyApp state. For example, a core path plus two must-exist
	 * names gives three items and a receiver expecting 3. The offline categories are added only
	 * while offline mode is on but not yet ready. An empty list skips the dialog and goes directly
	 * to onFilesDownloaded.
	 */
	public void onCheckSuccess() {
		senderID = versionChecker.senderID;
		gcmRegPath = versionChecker.gcmPath;
		
		ArrayList<String> items = new ArrayList<String>();
		if (MyApp.getInstance().coreFilePath != null ){
			items.add(MyApp.getInstance().coreFilePath);
			Log.i("","items "+items.toString());
		}

		for (String filename : MyApp.getInstance().mustExistFileList){
			Log.i("","mustExistFileList" +MyApp.getInstance().mustExistFileList.toString());
			items.add(Utility.getDownloadFile(filename));
		}

		// Once enterMainPage marks offline mode ready, later launches skip these category files.
		if (MyApp.getInstance().offlineModeOn && !MyApp.getInstance().offlineModeReady && MyApp.getInstance().offlineCatList != null){
			for (String filename : MyApp.getInstance().offlineCatList){
				items.add(Utility.getDownloadFile(filename));
			}
		}
		
		
		Log.i("","start download exist files"+items.size());
		if (items.size()>0){
			// Reset before showProgressDialog reads it, so the bar starts at 0 rather than at a
			// value left over from an earlier run.
			MyApp.getInstance().downloadProgress = 0;
			// The cancel button appears only for the first offline download, the same condition
			// used for the category files.
			showProgressDialog(MyApp.getInstance().offlineModeOn && !MyApp.getInstance().offlineModeReady);
			Log.i("","show progress dialog");
			receiver = new DownloadReceiver(this, true, false,null,items.size());
			// The previous downloader's receiver is unregistered before the reference is replaced,
			// since it could not be reached afterwards.
			if (downloader != null)
				downloader.unregisterReceiver();
			downloader = new Downloader(this, receiver);
			downloader.downloadMulti(items);
			Log.i("","downloader.downloadMulti");
		}else{
			onFilesDownloaded();
		}
	}

	/**
	 * Closes the progress dialog, then continues only if Play Services is available. Otherwise the
	 * Play Services dialog's buttons decide, and cancel reaches enterMainPage through
	 * ingoreMissingGCM.
	 */
	public void onFilesDownloaded(){
		Log.i("","onfilesdownloaded");
		if (dialog != null){
			dialog.dismiss();
		}
		
		// Check device for Play Services APK.
		if (checkPlayServices()) {
			if (DEBUG)
				Log.d(TAG, "Has Google service");
			gcm = GoogleCloudMessaging.getInstance(ctx);
			regid = getRegistrationId(this);	
			if (DEBUG)
				Log.d(TAG, regid);

			// An empty ID means none is stored or it was saved under another versionCode;
			// registration runs as an AsyncTask and enterMainPage does not wait for it.
			if (regid.isEmpty()) {
				new RegisterBackground().execute();
			}
			
			enterMainPage();
		}
	}
	private void enterMainPage(){
		// The first successful pass in offline mode marks it ready, in both preferences and MyApp.
		if (MyApp.getInstance().offlineModeOn && !MyApp.getInstance().offlineModeReady){
			Log.i("","start 3");
			modeEditor = modePref.edit();
			modeEditor.putBoolean("offlineModeReady", true);
			modeEditor.commit();
			MyApp.getInstance().offlineModeReady = true;
		}
		Intent intent = new Intent(this, MainActivity.class);
		if (startNotifyNews) intent.putExtra("push_para",push_news);
		startActivity(intent);
		finish();
	}
	
	@Override
	protected void onDestroy() {
		if (downloader != null) {
			downloader.unregisterReceiver();
			receiver = null;
		}
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
		
		Config.collectLifecycleData(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		
		Config.pauseCollectingLifecycleData();
	}
	/**
	 * Builds a non-cancelable horizontal progress dialog and stores it in the dialog field, where
	 * updateDialog and onFilesDownloaded reach it. showCancel adds the offline-cancel flow.
	 */
	private void showProgressDialog(boolean showCancel){
		dialog = new ProgressDialog(this);
		dialog.setCancelable(false);
		dialog.setTitle(getResources().getString(R.string.system_info));
		dialog.setMessage(getResources().getString(R.string.downloading));
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Starts from the shared progress value, so a dialog rebuilt after "cancel" in the confirm
		// box shows the current progress and not 0.
		dialog.setProgress(MyApp.getInstance().downloadProgress);
		if (showCancel){
			// The negative button. Pressing it closes the progress dialog, so choosing
			// cancel again in the confirm box rebuilds it at the current progress.
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, ctx.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					AlertDialog.Builder builder = new Builder(ctx);
					builder.setMessage(R.string.cancel_offline_mode);
					builder.setTitle(R.string.system_info);
					builder.setPositiveButton(ctx.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Confirming clears both offline flags, stops the current downloader's
							// receiver and reruns the check at once. The new onCheckSuccess then
							// sees offline mode off and fetches only the core and must-exist
							// files.
							SharedPreferences.Editor editor = ctx.getSharedPreferences("offlineModeStatus", MODE_PRIVATE).edit();
							editor.putBoolean("offlineModeOn", false);
							MyApp.getInstance().offlineModeOn = false;
							editor.putBoolean("offlineModeReady", false);
							MyApp.getInstance().offlineModeReady = false;
							editor.commit();
							
							downloader.unregisterReceiver();
							versionChecker = new VCManager(ctx, true);
							versionChecker.getGlobalConf();
						}
					});
					builder.setNegativeButton(ctx.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							showProgressDialog(true);
							
						}
					});
					builder.create().show();
				}
			});
			
		}
		
		dialog.show();
	}

	/**
	 * Copies MyApp.downloadProgress into the dialog; does nothing when no dialog exists.
	 */
	public void updateDialog() {
		if (dialog != null) {
			dialog.setProgress(MyApp.getInstance().downloadProgress);
		}
	}

	/**
	 * Returns true only on ConnectionResult.SUCCESS; any other code shows a non-cancelable dialog
	 * and returns false, leaving the next step to its buttons.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			new AlertDialog.Builder(ctx)
					.setTitle(ctx.getResources().getString(R.string.system_info))
					.setMessage(
							ctx.getResources().getString(R.string.error_no_gcm))
					.setPositiveButton(R.string.go_to_market,
							Utility.goToMarketListener(ctx, Constant.googlePlayServiceURL))
					.setNegativeButton(R.string.cancel,
							this.ingoreMissingGCM).setCancelable(false).show();
			return false;
		}
		return true;
	}

	private String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGCMPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.isEmpty()) {
			if (DEBUG)
				Log.i(TAG, "Registration not found.");
			return "";
		}
		// A registration stored by another app version is treated as missing.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION,
				Integer.MIN_VALUE);
		// The Integer.MIN_VALUE default means an ID saved without a version entry fails this
		// comparison against any nonnegative versionCode.
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			if (DEBUG)
				Log.i(TAG, "App version changed.");
			return "";
		}
		return registrationId;
	}

	private SharedPreferences getGCMPreferences(Context context) {
		// The registration is kept in the preferences file named after MainActivity's simple name,
		// not in "offlineModeStatus".
		return getSharedPreferences(MainActivity.class.getSimpleName(),
				Context.MODE_PRIVATE);
	}

	/**
	 * Reads this package's versionCode; a NameNotFoundException is rethrown as a RuntimeException.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}
	/**
	 * Get the device's Manufacture and Model Name.
	 */
	private String getDeviceName() {
		// startsWith is case-sensitive. Manufacturer "samsung" with model "SM-G900" gives "Samsung
		// SM-G900", while a model already beginning with the manufacturer string is capitalized
		// alone.
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}

	/**
	 * Capitalize the first Letter.
	 */
	private String capitalize(String s) {
		// Null or empty input gives ""; otherwise only the first character is changed, so "pixel"
		// becomes "Pixel" and "Pixel" is returned unchanged.
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}
	
	// download fail
	public void showConnectionOutAlert(final String url) {
		// Needs downloader to be set: retry queues the failed url again through Utils.addItem and
		// restarts that same downloader, while the other button finishes this activity.
		AlertDialog.Builder builder = new Builder(ctx);
		builder.setCancelable(false);
		builder.setTitle(ctx.getResources().getString(R.string.system_info));
		builder.setMessage(ctx.getResources().getString(R.string.error_download_fail));
		builder.setPositiveButton(ctx.getResources().getString(R.string.retry), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Utils.addItem(url);
				downloader.startDownload();
			}
		});
		builder.setNegativeButton(ctx.getResources().getString(R.string.close_app), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.create().show();
	}
	
	/**
	 * Registers with GCM, reports the ID and device details to gcmRegPath, and saves the ID; the
	 * returned message is only logged in onPostExecute.
	 */
	class RegisterBackground extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			String msg = "";
			try {
				// Covers a task started while gcm is still null.
				if (gcm == null) {
					gcm = GoogleCloudMessaging.getInstance(ctx);
				}
				// Runs off the main thread. An IOException from register() or from the post skips
				// storing, and the next launch then tries again.
				regid = gcm.register(senderID);
				msg = "Dvice registered, registration ID=" + regid;

				if (DEBUG)
					Log.d(TAG, msg);
				// A post that fails to reach the backend throws, so the ID is not stored then.
				sendRegistrationIdToBackend();

				// Persist the regID - no need to register again.
				storeRegistrationId(ctx, regid);
			} catch (IOException ex) {
				msg = "Error :" + ex.getMessage();
			}
			return msg;
		}

		@Override
		protected void onPostExecute(String msg) {
			if (DEBUG)
				Log.d(TAG, msg);
		}

		private void sendRegistrationIdToBackend() throws IOException {
			// Form fields sent as a URL-encoded POST body; app_ver is left out when the package
			// lookup fails.
			List<NameValuePair> value = new ArrayList<NameValuePair>();
			value.add(new BasicNameValuePair("regid",regid));
			value.add(new BasicNameValuePair("device",
					getDeviceName()));
			value.add(new BasicNameValuePair("os_ver",Build.VERSION.RELEASE));

			value.add(new BasicNameValuePair("appname",Constant.gcm_api_appname));

			try {
				value.add(new BasicNameValuePair("app_ver",
						getPackageManager().getPackageInfo(
								getPackageName(), 0).versionName + ""));
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
			}


			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(gcmRegPath);
			try {
				httpPost.setEntity(new UrlEncodedFormEntity(value));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			String result = null;
			try {
				// The response body is only logged. Transport and protocol errors are rethrown as
				// IOException, which doInBackground catches before storeRegistrationId runs.
				HttpResponse response = httpClient.execute(httpPost);

				result = EntityUtils.toString(response.getEntity());

				if (DEBUG)
					Log.d(TAG, "reg response:" + result);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				throw e;
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}

		/**
		 * Stores the registration ID and the app versionCode in the
		 * application's {@code SharedPreferences}.
		 * 
		 * @param context
		 *            application's context.
		 * @param regId
		 *            registration ID
		 */
		private void storeRegistrationId(Context context, String regId) {
			// Saves the ID with the current versionCode, so getRegistrationId returns it until the
			// app's versionCode changes.
			final SharedPreferences prefs = getGCMPreferences(context);
			int appVersion = getAppVersion(context);
			if (DEBUG)
				Log.i(TAG, "Saving regId on app version " + appVersion);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(PROPERTY_REG_ID, regId);
			editor.putInt(PROPERTY_APP_VERSION, appVersion);
			editor.commit();
		}
	}
}
