/*
 * Callbacks a page host gets while a web page loads and navigates.
 */
package com.obraren.sceneadsdk.web;

public interface WebLoadListener {

    void onPageCompleted();

    void onProgressChanged(int progress);

    void onReceivedTitle(String title);

    void onUrlOverride(String url);
}
