/*
 * Checked download failure with an optional extra string; getExtra returns null unless the
 * two-argument constructor set it.
 */
package com.soldezo.downloadmanager.error;

public class DownloadException extends Exception{
	private static final long serialVersionUID = 1L;
	private String mExtra;
	
	public DownloadException(String detailMessage) {
		super(detailMessage);
	}

	public DownloadException(String detailMessage, String extra) {
		super(detailMessage);
		mExtra = extra;
	}
	
	public String getExtra() {
		return mExtra;
	}

}
