/*
 * Runs downloads as an Android service that clients drive in two ways: by binding, whose five
 * binder calls go straight to the manager, or by start intents with the Constant.intentName action
 * and an integer "type" extra. Both paths share the mDownloadManager field. Binding creates it
 * only when none exists, while a start intent replaces it whenever its "activity_name" extra
 * differs from the current manager's.
 */
package com.soldezo.downloadmanager.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.soldezo.definition.Constant;

public class DownloadService extends Service {

	/**
	 * Binder target for IDownloadService calls; each method forwards unchanged to whatever
	 * mDownloadManager holds when the call arrives, so a manager swapped in by onStart receives
	 * later bound calls.
	 */
	private class DownloadServiceImpl extends IDownloadService.Stub{

		@Override
		public void addTask(String url)
				throws RemoteException {
			mDownloadManager.addTask(url);
			
		}

		@Override
		public void continueTask(String url)
				throws RemoteException {
			mDownloadManager.continueTask(url);
		}

		@Override
		public void deleteTask(String url)
				throws RemoteException {
			mDownloadManager.deleteTask(url);
		}

		@Override
		public void pauseTask(String url)
				throws RemoteException {
			mDownloadManager.pauseTask(url);
		}

		@Override
		public void startManage()
				throws RemoteException {
			mDownloadManager.startManage();
		}

    }
	
	/**
	 * Made by the first bind or start intent for the screen its "activity_name" names, which its
	 * broadcasts go to; it keeps that screen's tasks across its commands.
	 */
	private DownloadManager mDownloadManager;

	@Override
	public IBinder onBind(Intent intent) {
		if (mDownloadManager == null) {
			mDownloadManager = new DownloadManager(this, intent.getStringExtra("activity_name"));
		}
		// Each bind gets a new stub, but every stub shares the one manager.
		return new DownloadServiceImpl();
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent != null) {
			String activityName = intent.getStringExtra("activity_name");
			// A start intent from another screen gets a manager of its own.
			if (mDownloadManager == null || !TextUtils.equals(activityName, mDownloadManager.activityName)) {
				mDownloadManager = new DownloadManager(this, activityName);
			}
			String action = intent.getAction();
			if (Constant.intentName.equals(action)) {
				// A missing extra yields -1, which matches no case, so the intent is ignored.
				int type = intent.getIntExtra("type", -1);
				String url;
				switch (type) {
				case 7:
					mDownloadManager.close();
					break;
				case 2:
					// Type 2 starts the manager only if it is not running; otherwise it calls
					// reBroadcastAddAllTask instead of starting again.
					if (!mDownloadManager.isRunning()) {
						mDownloadManager.startManage();
					} else {
						mDownloadManager.reBroadcastAddAllTask();
					}
					break;
				case 4:
					// Types 3 to 6 act only on a non-empty "url" extra; null or empty values are
					// dropped.
					url = intent.getStringExtra("url");
					if (!TextUtils.isEmpty(url)) {
						mDownloadManager.deleteTask(url);
					}
					break;
				case 3:
					url = intent.getStringExtra("url");
					if (!TextUtils.isEmpty(url)) {
						mDownloadManager.pauseTask(url);
					}
					break;
				case 5:
					url = intent.getStringExtra("url");
					if (!TextUtils.isEmpty(url)) {
						mDownloadManager.continueTask(url);
					}
					break;
				case 6:
					url = intent.getStringExtra("url");
					if (!TextUtils.isEmpty(url)) {
						// Type 6 skips URLs that hasTask already reports, so repeating the intent
						// with the same URL does not add it twice.
						if (!mDownloadManager.hasTask(url)) {
							mDownloadManager.addTask(url);
						}
					}
					break;
				}
			}
		}
	}

}
