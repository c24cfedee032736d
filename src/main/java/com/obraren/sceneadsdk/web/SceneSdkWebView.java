/*
 * Hosts a pull-to-refresh WebView together with a loading view and an error view, and switches
 * between them as a page loads, fails or times out. After inflation, onFinishInflate wires the
 * child views, the WebView clients and a 30-second timeout on the main thread.
 * initWebViewInterface must run before loadWebUrl or postWebUrl, because loadUrl loads nothing
 * until the JS interface exists. The flags mHasError and mIsTimeout are written by the error
 * callbacks, the progress callback and the timeout runnable. When progress reaches 100 those flags
 * decide which view is shown, while per-load flags make each statistics event fire at most once.
 * destroy releases the views, the handler and the EventBus registration.
 */
package com.obraren.sceneadsdk.web;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.obraren.sceneadsdk.R;
import com.obraren.sceneadsdk.core.SceneSdkManager;
import com.obraren.sceneadsdk.event.EventBusUtils;
import com.obraren.sceneadsdk.log.LogUtils;
import com.obraren.sceneadsdk.net.RequestHeaders;
import com.obraren.sceneadsdk.statistics.StatisticsManager;
import com.obraren.sceneadsdk.util.ViewUtils;
import com.obraren.sceneadsdk.util.network.NetworkHelper;
import com.obraren.sceneadsdk.view.CommonConfirmDialog;
import com.obraren.sceneadsdk.view.CommonErrorView;
import com.obraren.sceneadsdk.view.CommonPageLoading;
import com.obraren.sceneadsdk.view.CommonPullToRefreshWebView;
import com.obraren.sceneadsdk.view.ObservableWebView;
import com.obraren.sceneadsdk.web.WebConstants.JsFunctions;
import com.obraren.sceneadsdk.web.WebConstants.JsonKeys;
import com.obraren.sceneadsdk.web.message.WebMessage;
import com.obraren.sceneadsdk.web.message.WebMessageEvent;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 功能描述: 带下拉刷新、加载页以及错误页的webview容器，
 * usePost为true时以post方式加载url，为false时直接loadUrl
 */
public class SceneSdkWebView extends RelativeLayout implements WebViewHost, WebLifecycle, FileChooserChromeClient.CallBack {

	protected boolean DEBUG = SceneSdkManager.isDebug();
	protected final String TAG = getClass().getSimpleName();
	/**
	 * 30 s in milliseconds; loadUrl posts the timeout runnable with this delay and restarts the
	 * window on every load.
	 */
	protected final long LOAD_TIME_OUT = 1000 * 30;

	protected ObservableWebView mContentWebView;              //内容webview
	protected CommonPullToRefreshWebView mPullToRefreshWebView; //包含WebView的下拉刷新控件
	protected CommonErrorView mNodataView;                    //页面无数据提示
	protected CommonPageLoading mPageLoading;                //等待加载动画

	/**
	 * Created only by initWebViewInterface; while it is null, loadUrl skips loading and only
	 * records the statistics event.
	 */
	protected SceneSdkBaseWebInterface mWebAppInterface;
	protected String mUrl;             //目标浏览的url

	protected Handler mHandler;
	protected Runnable mTimeoutRunnable;             //30S加载超时

	private OnRefreshProxyListener mOnRefreshProxyListener;
	/**
	 * Set by onReceivedError, by a progress update while offline, and by the timeout. It is read
	 * at progress 100 to choose between the content view and the error view, and by reFreshData to
	 * choose a full reload.
	 */
	protected boolean mHasError = false;

	/**
	 * Set by the timeout so the next progress-100 callback only clears it, leaving the error view
	 * that the timeout already showed.
	 */
	protected boolean mIsTimeout = false;
	/**
	 * True only after a progress-100 callback with no error; each new load resets it.
	 */
	protected boolean mLoadSuccess = false;
	protected boolean mWithHead = true;
	private boolean mUsePost = true; //该变量为true时以post方式加载url；为false时直接loadUrl
	/**
	 * 是否在onResume跟onPause时回调js
	 */
	protected boolean callbackWhenResumAndPause = true;
	/**
	 * JSON object text merged into the request data; loadWebUrl does not clear it, so data from an
	 * earlier postWebUrl is still merged into later loads.
	 */
	private String mPostData;
	private ILoadListener mILoadListener;
	/**
	 * Kept so a callback set before initWebView runs can still be applied there.
	 */
	private ObservableWebView.OnScrollChangedCallback mOnScrollChangedCallback;
	private WebLoadListener mWebLoadListener;
	private FileChooserChromeClient.CallBack mOpenFileChooserCallBack;

	/**
	 * 拦截返回键的消费权
	 */
	private boolean takeOverBackPressed;
	/**
	 * 登录后重新加载页面
	 */
	private boolean reloadWhenLogin;
	/**
	 * 是否已经上报了加载响应以及结束了
	 */
	private boolean mHadUploadResponse = false;
	/**
	 * Together with mHadUploadResponse, limits each load to one response event and one finish
	 * event; both flags are reset by loadUrl and by shouldOverrideUrlLoading.
	 */
	private boolean mHadUploadFinishEvent = false;
	/**
	 * 加载url的开始时间
	 */
	private long mStartLoadTime;

	/**
	 * Runs from onFinishInflate, when the child views exist; it must finish before initWebView,
	 * which reads mPullToRefreshWebView.
	 */
	protected void initView() {
		mNodataView = findViewById(R.id.no_data_view);
		mNodataView.setRefrshBtClickListner(new OnClickListener() {

			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				// The retry button repeats the whole load with the current mUrl, post mode and
				// head setting.
				loadUrl();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		mPageLoading = findViewById(R.id.page_loading);
		mPullToRefreshWebView = findViewById(R.id.share_order_webView);
		mPullToRefreshWebView.setEnableLoadMore(false);
		// Pull-to-refresh stays off until a host calls enablePullToRefresh(true).
		enablePullToRefresh(false);
		initWebView();
	}

	protected void initWebView() {
		// The cast requires the refresh layout's inner view to be an ObservableWebView.
		mContentWebView = (ObservableWebView) mPullToRefreshWebView.getRefreshableView();
		mContentWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		//初始化webview
		WebUtils.setupWebView(getContext(), mContentWebView, DEBUG);
		// Passes this view as the file-chooser callback; the two callback methods below forward to
		// mOpenFileChooserCallBack.
		mContentWebView.setWebChromeClient(new FileChooserChromeClient(this) {

			public void onProgressChanged(WebView view, int progress) {
				// Progress 100 is treated as load completion. The callback can arrive more than
				// once per page, which is why reporting is guarded by mHadUploadResponse.
				if (progress >= 100) {
					if (mILoadListener != null) {
						// mILoadListener is notified even when the load had already timed out,
						// because this call comes before the mIsTimeout check.
						mILoadListener.onLoadFinished();
					}
					onRefreshComplete();
					if (mIsTimeout) {
						//为正在加载页面超时引起loading框隐藏，后续不需要处理
						mIsTimeout = false;
						return;
					}
					// In the error branch mHasError is cleared, so the next load starts without a
					// stale error.
					if (!mHasError) {
						mLoadSuccess = true;
						hideLoadingPage();
						hideNoDataView();
						showContentView();
						showRefreshWebView();
					} else {
						showNoDataView();
						hideLoadingPage();
						hideContentView();
						hideRefreshWebView();
						mHasError = false;
					}
					if (mHandler != null && mTimeoutRunnable != null) {
						mHandler.removeCallbacks(mTimeoutRunnable);
					}
					if (mWebLoadListener != null) {
						mWebLoadListener.onPageCompleted();
					}
					//没有上报过请求响应，此时上报
					if (!mHadUploadResponse) {
						//上报页面加载响应
						Map<String, Object> map = new HashMap<>();
						// Elapsed time since the load began, for example start 1000 and now 3500
						// give 2500 ms.
						map.put("load_time", System.currentTimeMillis() - mStartLoadTime);
						map.put("url_path", view.getUrl());
						StatisticsManager.getInstance(getContext()).track("webview_load_url_response", map);
						//标记为已上报
						mHadUploadResponse = true;
					}
				} else {
					//没有网络，但还没加载网页就取不到onReceivedError函数回调
					if (!NetworkHelper.isNetworkAvailable(SceneSdkWebView.this.getContext())) {
						// Offline before any error callback is raised, so the error is flagged
						// here and shown once progress reaches 100.
						mHasError = true;
					}
				}
				// Skipped for the progress-100 callback that follows a timeout, because of the
				// early return above.
				if (mWebLoadListener != null) {
					mWebLoadListener.onProgressChanged(progress);
				}
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				if (mWebLoadListener != null) {
					mWebLoadListener.onReceivedTitle(title);
				}
			}
		});
		//处理url跳转，在当前webview内加载
		mContentWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// URLs claimed by WebUtils are consumed and not loaded here.
				if (WebUtils.handleUrlIntercept(getContext(), url)) {
					//拦截了不必要的url
					return true;
				}
				mLoadSuccess = false;
				mHasError = false;
				Map<String, String> map = new HashMap<>();
				// The new page is loaded in this same WebView with the current page as Referer.
				// The state and statistics flags are reset so the reporting applies to the new
				// page.
				map.put("Referer", view.getUrl());
				view.loadUrl(url, map);
				mHadUploadResponse = false;
				mHadUploadFinishEvent = false;
				mStartLoadTime = System.currentTimeMillis();
				if (mWebLoadListener != null) {
					mWebLoadListener.onUrlOverride(url);
				}
				// Returns true because the load was already started manually above.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The first of onPageFinished (is_success true) and onReceivedError (is_success
				// false) sends the finish event for the load.
				if (!mHadUploadFinishEvent) {
					mHadUploadFinishEvent = true;
					Map<String, Object> map = new HashMap<>();
					map.put("load_time", System.currentTimeMillis() - mStartLoadTime);
					map.put("url_path", view.getUrl());
					map.put("is_success", true);
					StatisticsManager.getInstance(getContext()).track("webview_load_url_finish", map);
				}
			}

			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				LogUtils.log(TAG, "onReceivedError");
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Makes the next progress-100 callback show the error view.
				mHasError = true;
				if (!mHadUploadFinishEvent) {
					mHadUploadFinishEvent = true;
					Map<String, Object> map = new HashMap<>();
					map.put("load_time", System.currentTimeMillis() - mStartLoadTime);
					map.put("url_path", view.getUrl());
					map.put("is_success", false);
					StatisticsManager.getInstance(getContext()).track("webview_load_url_finish", map);
				}
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				//证书校验失败时不继续加载
				handler.cancel();
			}
		});

		mContentWebView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
										String contentDisposition, String mimetype,
										long contentLength) {
				final CommonConfirmDialog dialog = new CommonConfirmDialog(getActivity());
				String fileName = "";
				if (url != null) {
					// Uses the first path segment containing ".apk", cut just after it; for
					// example, segment "app.apk?v=2" gives "app.apk".
					String[] segments = url.split("/");
					for (String segment : segments) {
						if (!TextUtils.isEmpty(segment) && segment.contains(".apk")) {
							fileName = segment.substring(0, segment.indexOf(".apk") + (".apk").length());
							break;
						}
					}
				}
				// Fallback: everything after "filename=", so "attachment; filename=a.apk" gives
				// "a.apk"; any quotes are kept.
				if (TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(contentDisposition)) {
					String flag = "filename=";
					int index = contentDisposition.indexOf(flag);
					if (index >= 0) {
						fileName = contentDisposition.substring(index + flag.length());
					}
				}
				try {
					// If decoding fails, the raw name is kept.
					fileName = URLDecoder.decode(fileName, "UTF-8");
				} catch (Exception e) {
				}
				String host = url != null ? Uri.parse(url).getHost() : "";
				dialog.setTitleText("提示");
				// The first slot is the host; the second is "(name)", or empty when no name was
				// found.
				String content = String.format("该网页(%1$s)请求下载%2$sApk安装包，点击确认继续", host, !TextUtils.isEmpty(fileName) ? "(" + fileName + ")" : "");
				dialog.setContent(content);
				dialog.setCancelText("取消");
				dialog.setConfirmText("确认");
				final String finalFileName = fileName;
				dialog.setListener(new CommonConfirmDialog.OnclickListener() {

					@Override
					public void onConfirm() {
						try {
							// Any exception from the download call is ignored, and the dialog
							// still closes.
							mWebAppInterface.downloadFile(finalFileName, url);
						} catch (Exception e) {
						}
						dialog.dismiss();
					}

					@Override
					public void onCancel() {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});
		// Applies a scroll callback that was set before inflation.
		mContentWebView.setOnScrollChangedCallback(mOnScrollChangedCallback);
		//设置下拉刷新回调函数
		mPullToRefreshWebView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(@NonNull RefreshLayout refreshLayout) {
				if (mContentWebView != null) {
					reFreshData();
				}
			}
		});

	}

	/**
	 * [注释]: 刷新数据
	 */
	private void reFreshData() {
		// After an error, a full load is repeated; otherwise the page runs its own refresh()
		// function.
		if (mContentWebView != null) {
			if (mHasError) {
				loadUrl();
			} else {
				WebUtils.executeJs(mContentWebView, JsFunctions.refreshJs);
			}
		}
	}

	public void setOnRefreshProxyListener(OnRefreshProxyListener listener) {
		mOnRefreshProxyListener = listener;
	}

	/**
	 * Constructors do no setup; views and the handler exist only after onFinishInflate, which
	 * requires inflation from XML.
	 */
	public SceneSdkWebView(Context context) {
		super(context);
	}

	public SceneSdkWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Undone in destroy.
		EventBusUtils.register(this);  //注册事件

		initView();
		initData();
	}

	private void initData() {
		initHandler();
		initTimeoutRunable();
	}

	private void initHandler() {
		// The main looper makes the timeout runnable change views on the UI thread.
		mHandler = new Handler(Looper.getMainLooper());
	}

	@Override
	public void onResume() {
		if (callbackWhenResumAndPause) {
			WebUtils.executeJs(mContentWebView, JsFunctions.resumeJs);
		}
	}

	@Override
	public void onPause() {
		if (callbackWhenResumAndPause) {
			WebUtils.executeJs(mContentWebView, JsFunctions.pauseJs);
		}
	}

	@Override
	public boolean onBackPress() {
		if (takeOverBackPressed) {
			WebUtils.executeJs(mContentWebView, JsFunctions.backPressedJs);
		}
		// When true the host should treat the back event as consumed, and the page has been sent
		// onBackPressed().
		return takeOverBackPressed;
	}

	public WebView getWebView() {
		return mContentWebView;
	}

	public String getFirstUrl() {
		return mUrl;
	}

	/**
	 * 设置页面加载回调监听
	 */
	public void setLoadListener(ILoadListener listener) {
		mILoadListener = listener;
	}

	public void initWebViewInterface() {
		initWebViewInterface(null);
	}

	public void initWebViewInterface(WebViewHost webViewHost) {
		if (mContentWebView == null) {
			return;
		}
		// A null host makes this view the host that the JS interface controls; the fragment passes
		// itself instead.
		if (webViewHost == null) {
			mWebAppInterface = new SceneSdkBaseWebInterface(getContext(), mContentWebView, this);
		} else {
			mWebAppInterface = new SceneSdkBaseWebInterface(getContext(), mContentWebView, webViewHost);
		}
		mContentWebView.setJavascriptInterface(mWebAppInterface);
	}

	protected void initTimeoutRunable() {
		mTimeoutRunnable = new Runnable() {

			@Override
			public void run() {
				// Marks both flags and shows the error view at once, without waiting for progress
				// 100.
				mIsTimeout = true;
				mHasError = true;
				if (mPullToRefreshWebView != null) {
					mPullToRefreshWebView.finishRefresh();
				}
				hideContentView();
				hideLoadingPage();
				showNoDataView();
			}
		};
	}

	public void postWebUrl(String url, String postData, boolean withHead) {
		mUrl = url;
		// Post mode sends the merged data as the request body through WebUtils.postUrl.
		mUsePost = true;
		mWithHead = withHead;
		mPostData = postData;
		loadUrl();
	}

	protected JSONObject getPostData() {
		return null;
	}

	/**
	 * @param withHead 是否需要携带adHead以及phead
	 */
	public void loadWebUrl(String url, boolean withHead) {
		// GET mode keeps the existing mPostData.
		mUsePost = false;
		mUrl = url;
		mWithHead = withHead;
		loadUrl();
	}

	protected void loadUrl() {
		// The statistics flags and start time are reset even when the view is not ready to load.
		mHadUploadResponse = false;
		mHadUploadFinishEvent = false;
		mStartLoadTime = System.currentTimeMillis();
		if (mContentWebView != null && mWebAppInterface != null) {
			mLoadSuccess = false;
			mHasError = false;
			showLoadingPage();
			onRefreshComplete();
			hideNoDataView();
			hideContentView();
			if (mHandler != null && mTimeoutRunnable != null) {
				// Removing before posting means only the latest load's timeout is pending.
				mHandler.removeCallbacks(mTimeoutRunnable);
				//30秒后请求超时
				mHandler.postDelayed(mTimeoutRunnable, LOAD_TIME_OUT);
			}
			try {
				JSONObject data = new JSONObject();
				Map<String, String> additionalHttpHeaders = new HashMap<>();
				// The ad head and phead go into both the JSON data and the HTTP headers, with
				// header values as their toString().
				if (mWithHead) {
					data.put(JsonKeys.adHeadKey, RequestHeaders.getAdHead(getContext()));
					additionalHttpHeaders.put(JsonKeys.adHeadKey, RequestHeaders.getAdHead(getContext()).toString());
					data.put(JsonKeys.pheadKey, SceneSdkManager.getPhead());
					additionalHttpHeaders.put(JsonKeys.pheadKey, SceneSdkManager.getPhead().toString());
				}
				//把构造的json和额外的数据合并
				if (mPostData != null && !TextUtils.isEmpty(mPostData)) {
					JSONObject extraData = new JSONObject(mPostData);
					Iterator<String> keys = extraData.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						Object value = extraData.get(key);
						data.put(key, value);
					}

				}
				if (mUsePost) {
					WebUtils.postUrl(mContentWebView, mUrl, data);
				} else {
					String postData = data.toString();
					// For example, withHead false and no post data give "{}", so a plain loadUrl
					// is used. Post data without heads gives an empty header map.
					if (!TextUtils.isEmpty(postData) && !postData.equals("{}")) {
						mContentWebView.loadUrl(mUrl, additionalHttpHeaders);
					} else {
						mContentWebView.loadUrl(mUrl);
					}
				}
			} catch (Exception e) {
				// Nothing was loaded: the error view shows now instead of after the timeout.
				if (mHandler != null && mTimeoutRunnable != null) {
					mHandler.removeCallbacks(mTimeoutRunnable);
					// Running the runnable directly shows the error view immediately.
					mTimeoutRunnable.run();
				}
			}
		}

		// The load-request event is recorded whenever mUrl is set, even if nothing was loaded.
		if (mUrl != null) {
			Map<String, Object> map = new HashMap<>();
			map.put("url_path", mUrl);
			StatisticsManager.getInstance(getContext()).track("webview_load_url", map);
		}
	}

	public boolean canGoBack() {
		return mContentWebView != null && mContentWebView.canGoBack();
	}

	public void goBack() {
		if (mContentWebView != null) {
			mContentWebView.goBack();
		}
	}

	/**
	 * Unlike reload(), this uses WebView.reload without the loading view, the timeout or the
	 * statistics resets.
	 */
	public void reLoadUrl() {
		if (mContentWebView != null) {
			mContentWebView.reload();
		}
	}

	protected void showContentView() {
		ViewUtils.show(mContentWebView);
	}

	protected void hideContentView() {
		ViewUtils.hide(mContentWebView);
	}

	protected void showRefreshWebView() {
		ViewUtils.show(mPullToRefreshWebView);
	}

	protected void hideRefreshWebView() {
		ViewUtils.hide(mPullToRefreshWebView);
	}

	public void showLoadingPage() {
		ViewUtils.show(mPageLoading);
	}

	@Override
	public void hideLoadingPage() {
		ViewUtils.hide(mPageLoading);
	}

	/**
	 * Both dialog methods are no-ops in this view.
	 */
	@Override
	public void showLoadingDialog() {
		//webview暂不实现
	}

	@Override
	public void hideLoadingDialog() {
		//webview暂不实现
	}

	@Override
	public void enablePullToRefresh(boolean enable) {
		if (mPullToRefreshWebView != null) {
			mPullToRefreshWebView.setEnableRefresh(enable);
		}
	}

	@Override
	public void enableOnResumeOnPause(boolean callback) {
		callbackWhenResumAndPause = callback;
	}

	@Override
	public void enableOnBackPressed(boolean takeOver) {
		takeOverBackPressed = takeOver;
	}

	@Override
	public void pullToRefresh() {
		if (mPullToRefreshWebView != null) {
			mPullToRefreshWebView.autoRefresh();
		}
	}

	@Override
	public void onRefreshComplete() {
		if (mPullToRefreshWebView != null) {
			mPullToRefreshWebView.finishRefresh();
		}
	}

	@Override
	public void close() {
		// Finishes the activity only when the context is an Activity; otherwise nothing happens.
		Activity activity = getActivity();
		if (activity != null) {
			activity.finish();
		}
	}

	protected void showNoDataView() {
		ViewUtils.show(mNodataView);
	}

	protected void hideNoDataView() {
		ViewUtils.hide(mNodataView);

	}

	@Override
	public void reload() {
		// Runs the full loadUrl flow again with the stored URL, mode and data.
		loadUrl();
	}

	@Override
	public void enableReloadWhenLogin(boolean reload) {
		reloadWhenLogin = reload;
	}

	@Override
	public Activity getActivity() {
		Context context = getContext();
		if (context instanceof Activity) {
			return (Activity) context;
		} else {
			// A non-Activity context gives null, which then reaches the download dialog's
			// constructor.
			return null;
		}
	}

	/**
	 * 接收原生发给WebView的消息并通知页面
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onWebMessageEvent(WebMessageEvent event) {
		// Events arrive on the main thread; after destroy, mContentWebView is null and events are
		// dropped.
		if (event == null || mContentWebView == null) {
			return;
		}
		//只处理类型为0的消息
		if (event.getWhat() == WebMessageEvent.WHAT_MESSAGE) {
			WebMessage message = event.getData();
			// The message key and value are passed into the page's onNotifyWebMessage call; login
			// events reload only when enableReloadWhenLogin(true) was set.
			WebUtils.executeJs(mContentWebView, WebUtils.buildJs(JsFunctions.notifyWebMessageJs, message.getKey(), message.getValue()));
		} else if (event.getWhat() == WebMessageEvent.WHAT_LOGIN && reloadWhenLogin) {
			loadUrl();
		}
	}

	public void setOnScrollChangedCallback(ObservableWebView.OnScrollChangedCallback callback) {
		// Works before or after initWebView; the stored callback is also applied there.
		mOnScrollChangedCallback = callback;
		if (mContentWebView != null) {
			mContentWebView.setOnScrollChangedCallback(mOnScrollChangedCallback);
		}
	}

	/**
	 * After this, the view fields are null, and mWebAppInterface being null prevents further
	 * loads.
	 */
	public void destroy() {
		if (mPullToRefreshWebView != null) {
			mPullToRefreshWebView.finishRefresh();
			mPullToRefreshWebView.clearAnimation();
			mPullToRefreshWebView = null;
		}
		if (mContentWebView != null) {
			WebUtils.destroyWebView(mContentWebView);
			mContentWebView = null;
		}
		if (mWebAppInterface != null) {
			mWebAppInterface.destory();
			mWebAppInterface = null;
		}
		if (mPageLoading != null) {
			mPageLoading.clearAnimation();
			mPageLoading = null;
		}
		if (mNodataView != null) {
			mNodataView.setRefrshBtClickListner(null);
			mNodataView = null;
		}
		if (mWebLoadListener != null) {
			mWebLoadListener = null;
		}
		setLoadListener(null);
		setFileChooserCallBack(null);
		if (mHandler != null) {
			// Also cancels a pending timeout, so it cannot run against the nulled views.
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		mTimeoutRunnable = null;
		EventBusUtils.unregister(this);
	}

	/**
	 * 下拉刷新代理接口
	 */
	public interface OnRefreshProxyListener {

		/**
		 * 下拉刷新回调处理
		 */
		void onRefreshProxy();
	}

	@Override
	public void openFileChooserCallBack(ValueCallback<Uri> valueCallback, String acceptType) {
		if (mOpenFileChooserCallBack != null) {
			// Requests are dropped when no external callback is set.
			mOpenFileChooserCallBack.openFileChooserCallBack(valueCallback, acceptType);
		}
	}

	@Override
	public void showFileChooserCallBack(ValueCallback<Uri[]> filePathCallback) {
		if (mOpenFileChooserCallBack != null) {
			mOpenFileChooserCallBack.showFileChooserCallBack(filePathCallback);
		}
	}

	public void setFileChooserCallBack(FileChooserChromeClient.CallBack callBack) {
		mOpenFileChooserCallBack = callBack;
	}

	public void setCusWebLoadListener(WebLoadListener listener) {
		mWebLoadListener = listener;
	}

	/**
	 * onLoadFinished fires on every progress-100 callback, including those after a timeout or
	 * error.
	 */
	public interface ILoadListener {

		/**
		 * 页面加载完成
		 */
		void onLoadFinished();
	}

}
