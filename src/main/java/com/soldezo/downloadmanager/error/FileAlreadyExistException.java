/*
 * A DownloadException with message only; getExtra on it returns null.
 */
package com.soldezo.downloadmanager.error;

public class FileAlreadyExistException extends DownloadException{

	private static final long serialVersionUID = 1L;

	public FileAlreadyExistException(String detailMessage) {
		super(detailMessage);	
	}

}
