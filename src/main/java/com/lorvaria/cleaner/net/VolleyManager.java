/*
 * Holds two process-wide Volley request queues, each built on first use: Volley's standard queue,
 * and a custom one whose results are delivered on a serial background executor instead of the main
 * thread.
 */
package com.lorvaria.cleaner.net;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.ExecutorDelivery;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.io.File;

public class VolleyManager
{
	private static RequestQueue defaultQueue;
	/**
	 * Number of network dispatcher threads for the async queue.
	 */
	private static int DEFAULT_POOL_SIZE = 3;

	/**
	 * 异步请求队列
	 */
	private static RequestQueue asyncQueue;

	private VolleyManager()
	{
	}

	/**
	 * 默认使用volley框架提供的线程池
	 */
	public static synchronized RequestQueue getDefaultQueue(Context context)
	{
		// The class lock makes concurrent first calls share one queue.
		if (defaultQueue == null)
		{
			defaultQueue = Volley.newRequestQueue(context);
		}
		return defaultQueue;
	}

	/**
	 * 使用自己创建的线程池
	 */
	public static synchronized RequestQueue getAsyncQueue(Context context)
	{
		if (asyncQueue == null)
		{
			asyncQueue = createQueue(context, DEFAULT_POOL_SIZE);
		}
		return asyncQueue;
	}

	/**
	 * Each call builds and starts a new queue that the caller owns; results for all its requests
	 * are delivered one at a time on AsyncTask.SERIAL_EXECUTOR.
	 */
	public static RequestQueue createQueue(Context context, int poolSize)
	{
		File cacheDir = new File(context.getCacheDir(), "volley_asyn");
		HttpStack stack = new HurlStack();
		BasicNetwork network = new BasicNetwork(stack);
		RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir), network, poolSize, new ExecutorDelivery(AsyncTask.SERIAL_EXECUTOR));
		queue.start();
		return queue;
	}
}
