/*
 * Streams the URL to a zip named by its last path segment, checking a cancel flag between reads,
 * then unpacks it and deletes the zip. Each outcome reaches the listener once: finish, error, or
 * nothing when cancelled.
 */
package com.soldezo.downloadmanager.services;

import android.content.Context;

import com.soldezo.downloadmanager.utils.StorageUtils;
import com.soldezo.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one zip into the files folder and unzips it into the content folder (files/ST/), on
 * its own thread, telling its listener how it goes.
 */
public class DownloadTask extends Thread {
	private Context ctx;
	private String url;
	private DownloadTaskListener listener;
	/**
	 * volatile so that a cancel from another thread is seen by the download loop.
	 */
	private volatile boolean cancelled = false;

	public DownloadTask(Context ctx, String url, DownloadTaskListener listener) {
		this.ctx = ctx;
		this.url = url;
		this.listener = listener;
	}

	public String getUrl() {
		return url;
	}

	public void cancel() {
		cancelled = true;
	}

	@Override
	public void run() {
		listener.preDownload(this);
		String fileName = url.substring(url.lastIndexOf('/') + 1);
		File zip = new File(ctx.getFilesDir(), fileName);
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// Seconds from the preferences; 0 or unset leaves the connection's default timeouts.
			int timeout = ctx.getSharedPreferences("globalCfg", Context.MODE_PRIVATE).getInt("fileReqTimeout", 0);
			if (timeout > 0) {
				connection.setConnectTimeout(timeout * 1000);
				connection.setReadTimeout(timeout * 1000);
			}
			// Any status other than 200 is turned into an IOException so it takes the error path.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " " + url);
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(zip);
			byte[] buffer = new byte[8192];
			int count;
			try {
				// cancelled is checked before each read, so a cancel stops the copy before the
				// next chunk is read.
				while (!cancelled && (count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
					listener.updateProcess(this);
				}
			} finally {
				out.close();
				in.close();
			}
			if (cancelled) {
				// A cancelled download deletes its partial zip and returns without telling the
				// listener.
				zip.delete();
				return;
			}
			File target = new File(ctx.getFilesDir() + StorageUtils.finalfoldername);
			target.mkdirs();
			FileUtils.unzip(zip.getPath(), target.getPath());
			zip.delete();
			listener.finishDownload(this);
		} catch (IOException e) {
			// Any IOException in the try block removes the zip before errorDownload is called.
			zip.delete();
			listener.errorDownload(this, e);
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}
}
