/*
 * Singleton that runs each HttpRequest on a cached pool of daemon threads and posts the outcome to
 * the request's callback on the main thread. The worker builds the connection, writes a
 * form-encoded body for POST, reads the answer as UTF-8 text, and always calls deliver, even after
 * an exception. The executor is the only shared state, so requests run independently and may
 * finish in any order.
 */
package com.fenneLin.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs HttpRequests on worker threads and hands each answer to its callback on the main thread. */
public class HttpManager {
	private static final HttpManager INSTANCE = new HttpManager();

	/**
	 * Daemon threads do not keep the process alive; the cached pool reuses idle threads and
	 * creates new ones as needed.
	 */
	private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "ym-http");
		t.setDaemon(true);
		return t;
	});

	public static HttpManager Instance() {
		return INSTANCE;
	}

	public void doMutiAsyncRequest(final HttpRequest request) {
		executor.execute(() -> {
			// Stays -1 with a null body when the call fails before a status arrives, and the
			// callback receives exactly those values.
			int code = -1;
			String body = null;
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				for (Map.Entry<String, String> h : request.getHeaders().entrySet()) {
					conn.setRequestProperty(h.getKey(), h.getValue());
				}
				if (request.getMethod() == HttpRequest.HttpMethod.METHOD_POST) {
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
					byte[] form = encodeForm(request.getPostData()).getBytes(StandardCharsets.UTF_8);
					try (OutputStream out = conn.getOutputStream()) {
						out.write(form);
					}
				}
				code = conn.getResponseCode();
				// For 4xx and 5xx statuses the body is on the error stream, because getInputStream
				// throws there.
				InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
				body = in == null ? "" : read(in);
				conn.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
			deliver(request, code, body);
		});
	}

	private static void deliver(final HttpRequest request, final int code, final String body) {
		final HttpCallback callback = request.getCallback();
		// Without a callback the answer is discarded.
		if (callback == null) return;
		new Handler(Looper.getMainLooper()).post(() -> callback.onComplete(request.getRequestId(), code, body, request));
	}

	private static String encodeForm(Map<String, String> data) throws Exception {
		StringBuilder sb = new StringBuilder();
		if (data == null) return "";
		for (Map.Entry<String, String> e : data.entrySet()) {
			// Null values are left out; a map iterated as a=1, b=null, c="x y" becomes a=1&c=x+y.
			if (e.getValue() == null) continue;
			if (sb.length() > 0) sb.append('&');
			sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		return sb.toString();
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
		in.close();
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
}
