package com.soldezo.downloadmanager.services;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.soldezo.definition.Constant;

import java.util.ArrayList;

/**
 * Runs the download tasks of one screen and broadcasts their outcome to it: the action is the
 * screen's class name, with "type" 1 (finished, "url") or 9 (failed, "url", "error_info"). A
 * finished zip's time stamp is stored in the globalCfg preferences under its name without the
 * stamp ("ST_daily_a_201612160800.zip" -> "ST_daily_a"), the key VCManager compares.
 */
public class DownloadManager {
	private static final String TAG = "DownloadManager";
	private Context ctx;
	private String activityName;
	private ArrayList<DownloadTask> tasks = new ArrayList<DownloadTask>();
	private ArrayList<DownloadTask> paused = new ArrayList<DownloadTask>();
	private boolean running = false;

	public DownloadManager(Context ctx, String activityName) {
		this.ctx = ctx;
		this.activityName = activityName;
	}

	private final DownloadTaskListener listener = new DownloadTaskListener() {
		@Override
		public void preDownload(DownloadTask task) {
			if (Constant.DEBUG) Log.d(TAG, "start " + task.getUrl());
		}

		@Override
		public void updateProcess(DownloadTask task) {
		}

		@Override
		public void finishDownload(DownloadTask task) {
			String name = task.getUrl().substring(task.getUrl().lastIndexOf('/') + 1).replace(".zip", "");
			int cut = name.lastIndexOf('_');
			try {
				SharedPreferences.Editor editor = ctx.getSharedPreferences("globalCfg", Context.MODE_PRIVATE).edit();
				editor.putLong(name.substring(0, cut), Long.parseLong(name.substring(cut + 1)));
				editor.commit();
			} catch (RuntimeException e) {
				if (Constant.DEBUG) Log.d(TAG, "no time stamp in " + name);
			}
			remove(task);
			Intent intent = new Intent(activityName);
			intent.putExtra("type", 1);
			intent.putExtra("url", task.getUrl());
			ctx.sendBroadcast(intent);
		}

		@Override
		public void errorDownload(DownloadTask task, Throwable error) {
			remove(task);
			Intent intent = new Intent(activityName);
			intent.putExtra("type", 9);
			intent.putExtra("url", task.getUrl());
			intent.putExtra("error_info", String.valueOf(error.getMessage()));
			ctx.sendBroadcast(intent);
		}
	};

	private synchronized void remove(DownloadTask task) {
		tasks.remove(task);
		running = !tasks.isEmpty();
	}

	public synchronized void addTask(String url) {
		DownloadTask task = new DownloadTask(ctx, url, listener);
		tasks.add(task);
		running = true;
		task.start();
	}

	public synchronized void startManage() {
		for (DownloadTask task : tasks) {
			if (!task.isAlive() && task.getState() == Thread.State.NEW) task.start();
		}
		running = !tasks.isEmpty();
	}

	public synchronized boolean isRunning() {
		return running;
	}

	public synchronized boolean hasTask(String url) {
		for (DownloadTask task : tasks) {
			if (task.getUrl().equals(url)) return true;
		}
		return false;
	}

	public synchronized void reBroadcastAddAllTask() {
		for (DownloadTask task : tasks) {
			Intent intent = new Intent(activityName);
			intent.putExtra("type", 6);
			intent.putExtra("url", task.getUrl());
			ctx.sendBroadcast(intent);
		}
	}

	public synchronized void pauseTask(String url) {
		for (DownloadTask task : new ArrayList<DownloadTask>(tasks)) {
			if (task.getUrl().equals(url)) {
				task.cancel();
				tasks.remove(task);
				paused.add(task);
			}
		}
		running = !tasks.isEmpty();
	}

	public synchronized void continueTask(String url) {
		for (DownloadTask task : new ArrayList<DownloadTask>(paused)) {
			if (task.getUrl().equals(url)) {
				paused.remove(task);
				addTask(url);
			}
		}
	}

	public synchronized void deleteTask(String url) {
		for (DownloadTask task : new ArrayList<DownloadTask>(tasks)) {
			if (task.getUrl().equals(url)) {
				task.cancel();
				tasks.remove(task);
			}
		}
		for (DownloadTask task : new ArrayList<DownloadTask>(paused)) {
			if (task.getUrl().equals(url)) paused.remove(task);
		}
		running = !tasks.isEmpty();
	}

	public synchronized void close() {
		for (DownloadTask task : tasks) {
			task.cancel();
		}
		tasks.clear();
		paused.clear();
		running = false;
	}
}
