/*
 * A DownloadException with message only; getExtra on it returns null.
 */
package com.soldezo.downloadmanager.error;

public class NoMemoryException extends DownloadException{
	private static final long serialVersionUID = 1L;

	public NoMemoryException(String detailMessage) {
		super(detailMessage);
	}

}
