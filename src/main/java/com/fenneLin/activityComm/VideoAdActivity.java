/*
 * Shows the HTML from the "html" extra in a full-screen VideoWebView and hands Back presses to
 * that view instead of the default finish.
 */
package com.fenneLin.activityComm;

import android.app.Activity;
import android.os.Bundle;

import com.fenneLin.views.VideoWebView;

public class VideoAdActivity extends Activity {
	private VideoWebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new VideoWebView(this);
				
		setContentView(webView);
		String html = getIntent().getStringExtra("html");
		webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	}
	
	@Override
	public void onBackPressed() {
		webView.onBackPressed();
	}

}
