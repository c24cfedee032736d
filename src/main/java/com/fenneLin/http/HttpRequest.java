/*
 * Holds one HTTP request for the SDK: the target URL, GET or POST, an id the caller picks and the
 * callback to notify, plus headers and form fields added after construction. Callers build it,
 * then may call setCustomHeader and setPostData, and the sender reads everything back through the
 * getters.
 */
package com.fenneLin.http;

import com.fenneLin.app.AppConfig;
import com.fenneLin.storage.ConfigPrefs;
import com.fenneLin.utils.DeviceUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpRequest {
	public enum HttpMethod {
		METHOD_GET, METHOD_POST
	}

	private final int requestId;
	private final String url;
	private final HttpMethod method;
	private final HttpCallback callback;
	/**
	 * Insertion-ordered, so headers go out in the order they were put; getHeaders returns this
	 * live map, so callers can add their own headers.
	 */
	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private Map<String, String> postData;

	/**
	 * A plain GET with id -1.
	 */
	public HttpRequest(String url, HttpCallback callback) {
		this(-1, url, HttpMethod.METHOD_GET, callback);
	}

	public HttpRequest(int requestId, String url, HttpMethod method, HttpCallback callback) {
		this.requestId = requestId;
		this.url = url;
		this.method = method;
		this.callback = callback;
	}

	/** The SDK's own headers: product, package, device (IMEI) and user. */
	public void setCustomHeader() {
		// Values are read at call time, so calling again after a login overwrites these five keys
		// with the new user's id.
		headers.put("pid", String.valueOf(AppConfig.productId));
		headers.put("pkg", String.valueOf(AppConfig.schemePrefix));
		headers.put("imei", DeviceUtils.GetImei());
		headers.put("userId", String.valueOf(ConfigPrefs.getUser().getUserId()));
		headers.put("platform", "android");
	}

	/** Form fields, sent url-encoded in the body of a POST. */
	public void setPostData(Map<String, String> postData) {
		this.postData = postData;
	}

	public int getRequestId() {
		return requestId;
	}

	public String getUrl() {
		return url;
	}

	public HttpMethod getMethod() {
		return method;
	}

	public HttpCallback getCallback() {
		return callback;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public Map<String, String> getPostData() {
		return postData;
	}
}
