package com.lorvaria.cleaner.net;

/**
 * FileDownloadRequest's listener: onError(String) for a failure, onError(int, String) for the
 * progress in percent of the file being written (100 when it is complete).
 */
public interface ErrorCallback
{
	void onError(String msg);

	void onError(int progress, String filePath);
}
