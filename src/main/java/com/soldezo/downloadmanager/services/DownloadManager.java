/*
 * Keeps a synchronized list of running DownloadTask threads, one per URL added, and turns their
 * callbacks into broadcasts. Tasks leave the list when they finish, fail or are deleted, and on
 * close. The shared listener runs on each task's own thread, so list access goes through the
 * synchronized methods.
 */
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
	final String activityName;
	private ArrayList<DownloadTask> tasks = new ArrayList<DownloadTask>();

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
			// For a url ending in "ST_x_12.zip", name becomes "ST_x_12", cut is 4, the key is
			// "ST_x" and the stored value is 12.
			String name = task.getUrl().substring(task.getUrl().lastIndexOf('/') + 1).replace(".zip", "");
			int cut = name.lastIndexOf('_');
			SharedPreferences.Editor editor = ctx.getSharedPreferences("globalCfg", Context.MODE_PRIVATE).edit();
			editor.putLong(name.substring(0, cut), Long.parseLong(name.substring(cut + 1)));
			// The stamp is committed before the broadcast, so a receiver that reads the
			// preferences already sees it.
			editor.commit();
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
			// String.valueOf turns a null message into the text "null" instead of leaving the
			// extra out.
			intent.putExtra("error_info", String.valueOf(error.getMessage()));
			ctx.sendBroadcast(intent);
		}
	};

	private synchronized void remove(DownloadTask task) {
		tasks.remove(task);
	}

	/**
	 * The thread starts at once; there is no duplicate check here, unlike continueTask.
	 */
	public synchronized void addTask(String url) {
		DownloadTask task = new DownloadTask(ctx, url, listener);
		tasks.add(task);
		task.start();
	}

	/** The tasks start as they are added: nothing waits to be started. */
	public void startManage() {
	}

	public synchronized boolean isRunning() {
		return !tasks.isEmpty();
	}

	public synchronized boolean hasTask(String url) {
		for (DownloadTask task : tasks) {
			if (task.getUrl().equals(url)) return true;
		}
		return false;
	}

	/**
	 * Sends one type 6 broadcast per listed task, in the order they were added.
	 */
	public synchronized void reBroadcastAddAllTask() {
		for (DownloadTask task : tasks) {
			Intent intent = new Intent(activityName);
			intent.putExtra("type", 6);
			intent.putExtra("url", task.getUrl());
			ctx.sendBroadcast(intent);
		}
	}

	/** A paused download stops; continuing it downloads it again. */
	public void pauseTask(String url) {
		deleteTask(url);
	}

	/**
	 * Adds a fresh task only when none is listed for the url, so continuing never adds a second
	 * task for a listed url.
	 */
	public synchronized void continueTask(String url) {
		if (!hasTask(url)) addTask(url);
	}

	public synchronized void deleteTask(String url) {
		// Iterates over a copy because removing from tasks while looping over it would throw
		// ConcurrentModificationException.
		for (DownloadTask task : new ArrayList<DownloadTask>(tasks)) {
			if (task.getUrl().equals(url)) {
				// cancel only sets a flag; the thread stops before its next read and, being
				// cancelled, calls neither finishDownload nor errorDownload.
				task.cancel();
				tasks.remove(task);
			}
		}
	}

	public synchronized void close() {
		// No broadcasts are sent for tasks ended here.
		for (DownloadTask task : tasks) {
			task.cancel();
		}
		tasks.clear();
	}
}
