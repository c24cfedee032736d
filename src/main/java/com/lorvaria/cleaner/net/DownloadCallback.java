/*
 * Two callbacks a download reports through; a caller implements both to follow one file.
 */
package com.lorvaria.cleaner.net;

/**
 * FileDownloadRequest's listener: onError(String) for a failure, onProgress(int, String) for the
 * progress in percent of the file being written (100 when it is complete).
 */
public interface DownloadCallback
{
	void onError(String msg);

	void onProgress(int progress, String filePath);
}
