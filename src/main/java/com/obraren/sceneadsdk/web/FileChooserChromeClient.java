/*
 * Forwards a page's file-picker requests, from old and new WebViews alike, to one CallBack, which
 * is then responsible for answering the given ValueCallback with the chosen files.
 */
package com.obraren.sceneadsdk.web;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Hands the page's file-chooser requests to a CallBack.
 */
public class FileChooserChromeClient extends WebChromeClient {

    private final CallBack mCallBack;

    public FileChooserChromeClient(CallBack callBack) {
        mCallBack = callBack;
    }

    // the pre-5.0 form, called by older WebViews
    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
        if (mCallBack != null) {
            mCallBack.openFileChooserCallBack(valueCallback, acceptType);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Returning true tells the WebView that the callback will be answered; with no CallBack it
        // returns false and leaves the request to the WebView.
        if (mCallBack != null) {
            mCallBack.showFileChooserCallBack(filePathCallback);
            return true;
        }
        return false;
    }

    public interface CallBack {

        void openFileChooserCallBack(ValueCallback<Uri> valueCallback, String acceptType);

        void showFileChooserCallBack(ValueCallback<Uri[]> filePathCallback);
    }
}
