/*
 * Volley GET request that keeps the whole body as its byte[] result and copies it to a local file
 * in 10 KB chunks, posting throttled percent progress to the main thread, with no caching and no
 * retries.
 */
package com.lorvaria.cleaner.net;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.lorvaria.cleaner.utils.Logger;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Downloads the whole body into memory, then writes it to filePath. Progress and write errors
 * reach the DownloadCallback on the main thread.
 */
public class FileDownloadRequest extends Request<byte[]>
{
	private DownloadCallback listener;
	private String filePath;

	public FileDownloadRequest(String url, String filePath, final DownloadCallback listener)
	{
		// Transport and HTTP errors reach this listener on Volley's delivery thread, which may not
		// be the main thread (VolleyManager's async queue delivers on a serial background
		// executor), so the callback is posted to the main looper.
		super(Method.GET, url,
				new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						new Handler(Looper.getMainLooper()).post(() -> deliverError(listener,
								error));
					}

					private void deliverError(DownloadCallback listener, VolleyError error)
					{
						listener.onError(error.getMessage());
					}
				});
		Logger.log("url----->" + url);
		this.filePath = filePath;
		this.listener = listener;
		setShouldCache(false);
		configureRetryPolicy();
	}

	private void configureRetryPolicy()
	{
		int timeOut = 60000;
		int initialReqintervalMillis = 0;
		float backoffMulti = 0;
		// DefaultRetryPolicy takes a timeout, a retry count and a backoff multiplier, so this
		// makes one attempt with a 60,000 ms socket timeout and no retry.
		DefaultRetryPolicy policy = new DefaultRetryPolicy(timeOut, initialReqintervalMillis, backoffMulti);
		setRetryPolicy(policy);
	}

	@Override
	protected Response<byte[]> parseNetworkResponse(NetworkResponse response)
	{
		// Cache headers are parsed, but setShouldCache(false) keeps the response from being
		// stored.
		return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
	}
	
	@Override
	protected void deliverResponse(byte[] bytes)
	{
		// The file is written on whichever thread delivers results, which is why every callback is
		// posted to the main looper.
		writeToFile(bytes);
	}

	protected void writeToFile(byte[] bytes)
	{
		Handler handler = new Handler(Looper.getMainLooper());
		BufferedOutputStream bos = null;
		try
		{
			long total = bytes.length;
			long current = 0;
			// A zero-length body is treated as an error and leaves any existing file untouched.
			if (total == 0)
			{
				handler.post(() -> listener.onError("empty response"));
				return;
			}
			InputStream is = new ByteArrayInputStream(bytes);
			File file = new File(this.filePath);
			if (file.exists())
			{
				file.delete();
				file.createNewFile();
			}
			// A missing parent directory makes this throw, so the failure reaches onError through
			// the catch below.
			bos = new BufferedOutputStream(
					new FileOutputStream(file));
			int len;//中间量
			// Starting at 0 makes sure the first chunk is always reported.
			long lastSendMillis = 0;
			// A 102,400-byte body takes ten 10,240-byte reads.
			byte[] buff = new byte[1024 * 10];
			while ((len = is.read(buff)) != -1)
			{
				current += len;
				bos.write(buff, 0, len);
				long currentSendMillis = System.currentTimeMillis();
				// Integer percent, for example 25,600 of 102,400 bytes gives 25. An empty body
				// is reported as an error above.
				int progress = (int) (current * 1.0f / total * 100f);
				// report progress at most every 200 ms, and always at 100%
				if (currentSendMillis > (lastSendMillis + 200) || progress == 100)
				{
					lastSendMillis = currentSendMillis;
					handler.post(() -> notifyProgress(progress));
				}
			}
			bos.flush();
			bos.close();
			is.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			handler.post(() -> notifyError(e));
		}
		finally
		{
			// The file is closed also when a write or flush throws.
			if (bos != null)
			{
				try
				{
					bos.close();
				}
				catch (IOException ignored)
				{
				}
			}
		}
	}

	private void notifyProgress(int progress)
	{
		// Progress goes to onProgress; onError carries errors.
		listener.onProgress(progress, this.filePath);
	}
	private void notifyError(IOException e){
		listener.onError(e.getMessage());
	}
}
