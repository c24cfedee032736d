/*
 * A callback pair for one request: onSuccess gets the whole envelope, and onError gets only a
 * message string.
 */
package com.lorvaria.cleaner.bean;

/**
 * A request's outcome. CommonJsonRequest reads T from the listener's generic supertype to parse
 * "data"; a raw listener gets the JSON value as parsed.
 */
public interface NetworkHandleListener<T> {
    void onSuccess(BaseNetBean<T> response);

    void onError(String message);
}
