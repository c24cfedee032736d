/*
 * Callback contract that HttpManager answers through; onComplete receives the request itself as
 * other.
 */
package com.fenneLin.http;

/** Answers of an HttpRequest, on the main thread: code is the HTTP status (-1 without an answer), data the body. */
public interface HttpCallback {
	void onComplete(int requestId, int code, Object data, Object other);

	void onUpdate(int requestId, int code, int progress, Object other);
}
