/*
 * Hosts one SceneSdkWebView configured entirely by intent extras read once in onCreate: full
 * screen, toolbar, title, share action, progress bar, back handling, injected script, and a GET or
 * POST load. Subclasses write their extras with fillPage before super.onCreate. Back presses go to
 * the web view first, then to page history when allowed, then to the activity, and finish passes
 * the back-launch JSON to LaunchHelper.
 */
package com.obraren.sceneadsdk.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obraren.sceneadsdk.R;
import com.obraren.sceneadsdk.launch.LaunchHelper;
import com.obraren.sceneadsdk.util.ViewUtils;
import com.obraren.sceneadsdk.util.activity.ActivityUtils;
import com.obraren.sceneadsdk.web.WebConstants.ParamKeys;

/**
 * The SDK's web page: a SceneSdkWebView that honours the WebConstants.ParamKeys extras.
 */
public class CommonWebViewActivity extends AppCompatActivity {

    protected SceneSdkWebView mWebView;
    protected TextView mTitleView;
    protected ProgressBar mProgressBar;
    /**
     * Copied from the extras in onCreate so that the listener, the back logic and finish can read
     * them later.
     */
    private boolean mShowTitle;
    private boolean mControlPageBack;
    private String mBackLaunchParams;
    private String mInjectJs;

    /** Opens the page at url with the SDK's headers, a toolbar and this title. */
    public static void start(Context context, String title, String url) {
        // Always shows the toolbar; the other extras keep their defaults, so the title shows,
        // there is no progress bar, headers are on and the page loads with GET.
        Intent intent = new Intent(context, CommonWebViewActivity.class);
        intent.putExtra(ParamKeys.titleKey, title);
        intent.putExtra(ParamKeys.htmlUrlKey, url);
        intent.putExtra(ParamKeys.showToolbarKey, true);
        ActivityUtils.start(context, intent);
    }

    /** For the SDK's own pages: their page, title and toolbar unless the intent names a page. */
    protected static void fillPage(Intent intent, String title, String url) {
        // Only an intent without a page URL is filled, so a caller that passed its own URL, title
        // and flags keeps them.
        if (TextUtils.isEmpty(intent.getStringExtra(ParamKeys.htmlUrlKey))) {
            intent.putExtra(ParamKeys.titleKey, title);
            intent.putExtra(ParamKeys.htmlUrlKey, url);
            intent.putExtra(ParamKeys.showToolbarKey, true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.getBooleanExtra(ParamKeys.isFullScreenKey, false)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.scenesdk_activity_common_webview);

        View toolbar = findViewById(R.id.scenesdk_toolbar);
        toolbar.setVisibility(intent.getBooleanExtra(ParamKeys.showToolbarKey, false) ? View.VISIBLE : View.GONE);
        mTitleView = findViewById(R.id.scenesdk_toolbar_title);
        // Titles show by default; with showTitle false the title view stays empty, even when the
        // page reports a title.
        mShowTitle = intent.getBooleanExtra(ParamKeys.showTitleKey, true);
        if (mShowTitle) {
            mTitleView.setText(intent.getStringExtra(ParamKeys.titleKey));
        }
        findViewById(R.id.scenesdk_toolbar_back).setOnClickListener(v -> onBackPressed());
        // Only a non-empty share action makes the share button visible, and tapping it hands that
        // action to LaunchHelper.
        final String shareAction = intent.getStringExtra(ParamKeys.shareActionKey);
        TextView share = findViewById(R.id.scenesdk_toolbar_share);
        if (!TextUtils.isEmpty(shareAction)) {
            share.setVisibility(View.VISIBLE);
            share.setOnClickListener(v -> LaunchHelper.launch(CommonWebViewActivity.this, shareAction));
        }
        mProgressBar = findViewById(R.id.scenesdk_progress_bar);
        mProgressBar.setVisibility(intent.getBooleanExtra(ParamKeys.showProgressBarKey, false) ? View.VISIBLE : View.GONE);
        // Stepping back through the page's history is off unless this extra asks for it.
        mControlPageBack = intent.getBooleanExtra(ParamKeys.controlPageBackKey, false);
        mBackLaunchParams = intent.getStringExtra(ParamKeys.backLaunchParamsKey);
        mInjectJs = intent.getStringExtra(ParamKeys.injectJsKey);

        mWebView = findViewById(R.id.scenesdk_web_view);
        mWebView.initWebViewInterface();
        // Decides whether the page takes over the back key; onBackPressed asks the web view first.
        mWebView.enableOnBackPressed(intent.getBooleanExtra(ParamKeys.takeOverBackPressedKey, false));
        mWebView.enableOnResumeOnPause(intent.getBooleanExtra(ParamKeys.callbackWhenResumAndPauseKey, false));
        mWebView.setCusWebLoadListener(new WebLoadListener() {
            @Override
            public void onPageCompleted() {
                // The script runs on every onPageCompleted call, so a page that loads more than
                // once gets it again each time.
                if (!TextUtils.isEmpty(mInjectJs)) {
                    WebUtils.executeJs(mWebView.getWebView(), mInjectJs);
                }
            }

            @Override
            public void onProgressChanged(int progress) {
                mProgressBar.setProgress(progress);
                // Progress runs from 0 to 100; at 100 the bar is hidden, and nothing in this class
                // shows it again.
                if (progress >= 100) {
                    ViewUtils.hide(mProgressBar);
                }
            }

            @Override
            public void onReceivedTitle(String title) {
                // The page's own title is used only when the intent gave none, so this listener
                // never overwrites an explicit title.
                if (mShowTitle && TextUtils.isEmpty(getIntent().getStringExtra(ParamKeys.titleKey))) {
                    mTitleView.setText(title);
                }
            }

            @Override
            public void onUrlOverride(String url) {
            }
        });

        String url = intent.getStringExtra(ParamKeys.htmlUrlKey);
        // Headers are on by default; with usePost the postData extra is sent as the request body.
        boolean withHead = intent.getBooleanExtra(ParamKeys.withHeadKey, true);
        if (intent.getBooleanExtra(ParamKeys.usePostKey, false)) {
            mWebView.postWebUrl(url, intent.getStringExtra(ParamKeys.postDataKey), withHead);
        } else {
            mWebView.loadWebUrl(url, withHead);
        }
    }

    public SceneSdkWebView getSceneSdkWebView() {
        return mWebView;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    @Override
    public void onBackPressed() {
        // True means the page consumed the back press, so nothing else happens.
        if (mWebView.onBackPress()) {
            return;
        }
        // With controlPageBack set, back first steps through the page history; two pages deep, the
        // first back shows the previous page and the second closes the activity.
        if (mControlPageBack && mWebView.canGoBack()) {
            mWebView.goBack();
            return;
        }
        super.onBackPressed();
    }

    /** On close, backLaunchParams go through the launch chain. */
    @Override
    public void finish() {
        // The isFinishing check stops a second finish call from launching the same params twice;
        // the application context is used because this activity is going away.
        if (!isFinishing() && !TextUtils.isEmpty(mBackLaunchParams)) {
            LaunchHelper.launch(getApplicationContext(), mBackLaunchParams);
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // The web view is destroyed here and must not be used after this.
        mWebView.destroy();
        super.onDestroy();
    }
}
