/*
 * Callback set for a download task's start, progress updates, completion, and failure with its
 * cause.
 */
package com.soldezo.downloadmanager.services;

public interface DownloadTaskListener {
	public void preDownload(DownloadTask task);
	public void updateProcess(DownloadTask task);
	public void finishDownload(DownloadTask task);
	public void errorDownload(DownloadTask task, Throwable error);
}
