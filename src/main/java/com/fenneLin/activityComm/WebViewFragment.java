/*
 * Shows a web page in a CommonWebView and, on ad pages and coin-task pages, turns the user's
 * browsing of ad landing pages into a reward. Page-start events sort each user navigation into one
 * of two cases: a return to the ad host's domain, or a visit to an outside domain. Outside visits
 * and swipes feed a TaskProgressBar, and when the bar fills, a background thread posts an award
 * through ScoreTaskApi. The default mode grows the bar from ad visits and swipes, while
 * monitormode 1 times the stay on the second ad domain and decides success or failure when the
 * user returns to the ad host. Server replies write task status into ConfigPrefs and drive the tip
 * bubbles, and a static stack of live fragments lets URL markers close one or several stacked
 * activities.
 */
package com.fenneLin.activityComm;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.fenneLin.bean.TaskInfo;
import com.fenneLin.app.AppConfig;
import com.fenneLin.config.AdUtils;
import com.fenneLin.config.ConfigPrefs;
import com.fenneLin.crypto.Crypto;
import com.fenneLin.utils.CommonUtils;
import com.fenneLin.utils.DeviceUtils;
import com.fenneLin.utils.ReaderLauncher;
import com.fenneLin.utils.ScoreTaskApi;
import com.fenneLin.utils.StringUtils;
import com.fenneLin.views.CommonWebView;
import com.fenneLin.views.SkinProgressBar;
import com.fenneLin.views.TaskProgressBar;
import com.fenneLin.views.YmConfig;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.ymad.sdk.R;

import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebViewFragment  extends Fragment implements CommonWebView.OnAwardListener, CommonWebView.CommonWebViewListener {
    /**
     * Shared by every instance. onCreateView pushes each fragment, and finishActivity and
     * onDestroy remove it. finishUpActivity pops everything except the bottom entry, so index 0
     * always holds the oldest page still open.
     */
    private static Stack<WebViewFragment> fragmentStack;
    protected Activity activity;

    protected SkinProgressBar pageProgressBar;
    protected CommonWebView webView;

    /**
     * Maximum of the page-load bar; onProgressChanged passes the WebView's 0-100 load progress to
     * it unchanged.
     */
    protected int maxProgress = 100;
    protected String title;
    protected String url;

    protected boolean showTitle = true;
    protected boolean openNew = false;  //打开新页面还是在当前页面跳转
    /**
     * Set by a dbnewopen marker in the URL; canGoBack then always returns false, so back closes
     * the activity instead of walking the WebView history.
     */
    protected boolean noBack = false;
    /**
     * When set, closing through onBackClick reports result code 101 to the caller; only the
     * dbnewopenbackrefresh marker sets it.
     */
    protected boolean backToResult101 = false;
    /**
     * Set by onRefresh; when backToResult101 is false, closing through onBackClick reports result
     * code 102.
     */
    protected boolean backToResult102 = false;
    /**
     * True between onPayStart and onPayFinish/onPayCancel; while it is set, onBackClick ignores
     * every back request, forced ones included.
     */
    protected boolean payInProgress = false;
    /**
     * Once AlipayNotify or onAlipayResult has set the activity result, onPayFinish and onPayCancel
     * leave that result alone.
     */
    protected boolean alipayNotified = false;
    /**
     * Built once, holding the starting url and title, and passed with later setResult calls so the
     * caller gets those extras back.
     */
    private Intent resultIntent = null;
    protected WebViewListener webListener;

    protected View rootView;
    private TaskInfo taskInfo;

    /**
     * JSON array taken from other[4] of a successful award reply; getFilterAdSource hands its text
     * to the page.
     */
    private JSONArray filterAdSource;
    /**
     * Stays -1 on ad pages until set elsewhere; on normal pages it is read from the hascoin
     * preference. needPost and endChapterReadH5BookWithBookId act only when it is positive.
     */
    private int projectId = -1;
    /**
     * True only when AppConfig.taskInfo exists with a positive task count at loadAdPage time. The
     * page hooks then track ad visits even without isAdPage, and the monitor flow pays out through
     * postTaskAward.
     */
    private boolean taskInfoValid = false;
    /**
     * Makes loadAdPage ask GetImeiUser at most once per fragment, so a reply that still has no
     * user id does not trigger the request again in a loop.
     */
    private boolean userIdRequested = false;

    /**
     * Registrable domain of the ad page. A navigation to this domain counts as a return to the ad
     * host, and any other domain counts as an ad visit. While it is null, no visit tracking
     * happens.
     */
    private String adHost;
    /**
     * Set by needPost when a project exists; together with taskInfoValid it switches on all
     * tracking in the page callbacks.
     */
    private boolean isAdPage = false;
    /**
     * In coinmode 1 the first reader-page change queries task status and shows the introductory
     * tip; later reader changes only show the collapsed bar.
     */
    private boolean firstReaderVisit = true;
    /**
     * True between taskAdShow and taskAdDismiss; it lets the first ad visit show the bar even when
     * taskOnDlgWithContinueRead is on.
     */
    private boolean adShowing = false;

    /**
     * When it is 2 and exactly one domain has been visited, stopping at progressThreshold shows
     * the "pick an ad and continue" hint.
     */
    private int adClickDeep = 2;
    /**
     * Seconds of browsing the task asks for. It sets the per-step delay of the bar, replaces
     * ${time} in tips, and is the time limit in the WEAK monitor verdict.
     */
    private int adDuration = 15;
    /**
     * Seconds to wait after a repeated second ad page before the current full URL is counted as an
     * extra visit; postTaskCondition never lets it go below 10.
     */
    private int adTimeout = 10;
    /**
     * bookId and chapterId come from postTaskCondition and go into every award posted from the
     * progress threads.
     */
    private int bookId;
    private int chapterId;
    /**
     * Number of ads the condition asks for; it is clamped to 1..2 when computing both the swipe
     * gate and the swipe increments.
     */
    private int adCount;
    private int scrollCount;

    /**
     * Milliseconds per progress unit, so that filling the whole bar takes adDuration seconds. With
     * 15 s and a MAX_PROGRESS of, say, 300, each step is 15000/300 = 50 ms. postTaskCondition and
     * checkAdTaskState recompute it.
     */
    private int progressStepMs = Math.round(adDuration * 1.0f * 1000 / TaskProgressBar.MAX_PROGRESS);

    /**
     * With "FORCE", monitor success needs adClicked, and the prompt-count limit and the prompt
     * counter are bypassed. Any other value also accepts a stay longer than adDuration.
     */
    private String detectMode = "WEAK";
    /**
     * 0 means a task round is open and ad browsing earns progress toward the main award; 1 means
     * the task is settled and only extra_reward_count rewards can still be earned.
     */
    private int taskStatus = 1;
    /**
     * 0 blocks continued reading: the page's next button is hidden through
     * updateContinueReadButton, and the default tip texts change.
     */
    private int allowRead = 1;

    /**
     * Current bar position. Worker threads raise it one unit per step and clamp it to
     * progressTarget, and UI-thread callbacks read it to decide on awards.
     */
    private float progressValue = 0;
    /**
     * Loop condition of the worker threads. It is cleared when the target is reached, and by a
     * return to the ad host, which ends the running loop at its next check.
     */
    private boolean progressRunning = false;
    /**
     * Where the bar should stop. Each ad visit adds 30 and each counted swipe adds a step
     * increment; the worker thread advances toward it.
     */
    private int progressTarget = 0;
    private int progressBase = 0;
    /**
     * Set when the monitor bar fills without a task or extra reward; in FORCE mode it is the only
     * way the return to the ad host counts as success.
     */
    private boolean adClicked = false;

    /**
     * 0 idle, 1 success with the award reply pending, 2 failed and showing the failure tip.
     * refreshCoinMode chooses the bar style from it, and hideProgressView refuses to hide while it
     * is non-zero.
     */
    private int monitorState = 0;
    /**
     * Holds epoch milliseconds while a measurement runs. On return to the ad host it is replaced
     * by the elapsed seconds for the verdict, then reset to 0.
     */
    private long monitorStartTime = 0;

    /**
     * Tag from taskAdSource, sent with the main award and cleared only after a round that paid
     * out.
     */
    private String adSource;
    /**
     * Comma-separated number of domains visited per round, e.g. "2,1" after two rounds.
     * adDurations holds the matching seconds. Both are cleared after a reward or at chapter end.
     */
    private String adClickCounts = "";
    private String adDurations = "";
    /**
     * Start time of the current outside page; with pageTiming true, the time since then is added
     * to the round's duration.
     */
    private long pageStartTime = 0;
    private long accumulatedPageSeconds = 0; // 累积的页面停留秒数
    /**
     * True while the user is on an outside domain, so leaving that page adds its stay to
     * accumulatedPageSeconds.
     */
    private boolean pageTiming = false;
    private boolean rewardGranted = false; // 当前轮次是否已发放激励，发后清空累计数据
    /**
     * Package-private. onResume clears it and beginReadH5BookWithBookId sets it;
     * endChapterReadH5BookWithBookId posts only while it is true.
     */
    boolean resumed = true;

    /**
     * In the default mode, swipes raise the target only when this is true, i.e. after enough ad
     * domains have been visited this round.
     */
    private boolean gestureEnabled = false;

    protected TextView errorTipView;
    protected TaskProgressBar taskProgressBar;

    /**
     * Per-round stages: first outside domain reached, second navigation seen while one domain is
     * recorded, and the one-time tip and timer steps of monitor mode. All four reset on return to
     * the ad host.
     */
    private boolean firstAdSeen = false;
    private boolean secondAdSeen = false;
    private boolean monitorFirstDone = false;
    private boolean monitorSecondDone = false;
    /**
     * Domains visited this round; after a timeout it may also hold a full URL. Its size is the
     * click count that is reported and it decides the stages.
     */
    private Set<String> visitedUrls = new HashSet<>();
    
    /**
     * Static: set when the coin balance could not be refreshed, and consumed by the next onResume
     * of an ad or task page.
     */
    private static boolean needRefreshCoin;
    
    /**
     * Static, so the task list is requested at most once per process even across fragments.
     */
    private static boolean taskInfoLoaded;


    /**
     * Keeps the last two dot-separated labels of the host. "m.news.example.com" gives
     * "example.com", while "example.com" has only two parts and is returned unchanged. A URL
     * without a host makes split throw on null; the exception is caught and null is returned.
     */
    private String extractDomain(String url) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();

        try {
            // 按 "." 分割域名
            String[] parts = host.split("\\.");

            if (parts.length > 2) {
                return parts[parts.length - 2] + "." + parts[parts.length - 1]; // 取二级域名+后部
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return host; // 返回原域名
    }

    /**
     * Set when a new ad visit starts. Pending steps of showFailTip check it and stop, so an old
     * failure tip cannot hide a new round's bar.
     */
    private boolean taskCancelled = false;

    /**
     * Posts the extra-coin award through PostBeginAward_v2. On code 0 the reported result is
     * either other[0], when thirdapp_coin_callback is on, or data plus a title refresh. Code -7
     * refetches the setup config. Errors inside the callback are swallowed so the reply handler
     * always returns true.
     */
    private void postAward(int projectId, int bookId, int chapter, long timestamp, String bookName, String clickCounts, String durations, String doTask) {
        try {
            String time = String.valueOf(System.currentTimeMillis());
            // The request key is Crypto.encode over user id, partner id, IMEI, salt and the
            // current time; the same time string is sent beside it.
            String key = Crypto.encode(ConfigPrefs.getUser().getUserId() + AppConfig.partnerId + DeviceUtils.GetImei() + CommonUtils.getSalt() + time);
            ScoreTaskApi.PostBeginAward_v2(new ScoreTaskApi.DataCallback() {
                @Override
                public boolean OnNewDataArrived(int requestId, int code, Object data, Object... other) {
                    try {
                        Object result = null;
                        if(code == 0) {
                            if (ConfigPrefs.GetBoolean("thirdapp_coin_callback", false)) {
                                if(other != null) {
                                    if (other[0] != null) {
                                        result = (String)other[0];
                                    }
                                }
                            } else {
                                if(data != null){
                                    result = String.valueOf(data);
                                    updateTitle();
                                }
                            }

                            if(webListener != null) {
                                webListener.onScoreAward((String)result);
                            }
                        } else if(code == -7) {
                            ScoreTaskApi.GetSetupConfig(null);
                        }
                    }catch (Exception e) {

                    }
                    return true;
                }
            }, String.valueOf(bookId), chapter, key, time, projectId, clickCounts, durations, bookName, 0, 1, doTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the main award through PostBeginAward and applies the reply. other[1] is the task
     * status, other[3] the continue-read flag, other[4] the ad-source filter and other[5] the
     * third-party result. Monitor success and failure tips are chosen from the status, and the
     * listener is told the coin result.
     */
    private void postAwardWithSource(int projectId, int bookId, int chapter, long timestamp, String bookName, String clickCounts, String durations, String doTask, String adSource) {
        try {
            String time = String.valueOf(System.currentTimeMillis());
            String key = Crypto.encode(ConfigPrefs.getUser().getUserId() + AppConfig.partnerId + DeviceUtils.GetImei() + CommonUtils.getSalt() + time);
            ScoreTaskApi.PostBeginAward(new ScoreTaskApi.DataCallback() {
                @Override
                public boolean OnNewDataArrived(int requestId, int code, Object data, Object... other) {
                    try {
                        if (code == 0) {
                            int status = 1;
                            if(other != null) {
                                if (other[1] != null) {
                                    // Status 2 means the day's task is done, 1 means success, and
                                    // 0 means the task must still be done; each case stores the
                                    // status and its time so later same-day checks can read them.
                                    status = Integer.parseInt(other[1].toString());
                                    if (status == 2) {
                                        ConfigPrefs.PutInt("task_status", 2);
                                        ConfigPrefs.PutLong("task_status_time", System.currentTimeMillis());
                                    } else if (status == 1) {
                                        if(ConfigPrefs.GetInt("monitormode", 0) == 1) {
                                            if (monitorState == 1) {
                                                if(!detectMode.equalsIgnoreCase("FORCE")) {
                                                    // Each non-FORCE success uses up one prompt; once
                                                    // show_ad_prompt_count is reached, later first
                                                    // visits no longer show the bar.
                                                    int showAdCountUsed = ConfigPrefs.GetInt("show_ad_prompt_count_used", 0);
                                                    ConfigPrefs.PutInt("show_ad_prompt_count_used", showAdCountUsed+1);
                                                }
                                                showProgressTip(true, true, ConfigPrefs.GetString("task_tip_title", "开启成功"), ConfigPrefs.GetString("task_tip_desc", "您可以继续免费读小说啦"), 3000);
                                                // Runs after the 3000 ms success tip: it hides the
                                                // bar, returns monitorState to idle and restores the
                                                // default tip texts for the next round.
                                                rootView.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        WebViewFragment.this.hideTip();

                                                        monitorState = 0;
                                                        ConfigPrefs.PutString("task_tip_title", "继续免费读小说");
                                                        ConfigPrefs.PutString("task_tip_desc", "浏览并参与页面中广告${time}秒以上");
                                                    }
                                                }, 3500);
                                            } else {
                                                WebViewFragment.this.hideTip();
                                            }
                                        } else {
                                            WebViewFragment.this.hideTip();
                                        }
                                        taskStatus = 1;
                                        ConfigPrefs.PutInt("task_status", 1);
                                        ConfigPrefs.PutLong("task_status_time", System.currentTimeMillis());
                                    } else if (status == 0) {
                                        if (ConfigPrefs.GetInt("monitormode", 0) == 1) {
                                            if (monitorState == 1) {
                                                monitorState = 2;
                                                ConfigPrefs.PutString("task_tip_title", "继续免费读小说");
                                                ConfigPrefs.PutString("task_tip_desc", "浏览并参与页面中广告${time}秒以上");
                                                showFailTip();
                                            }
                                        }
                                        ConfigPrefs.PutInt("task_status", 0);
                                        ConfigPrefs.PutLong("task_status_time", System.currentTimeMillis());
                                    }
                                }
                            }

                            if(other != null) {
                                if (other[3] != null) {
                                    // The server's continue-read flag is kept in memory and in
                                    // prefs, then pushed to the page's next button.
                                    allowRead = Integer.parseInt(other[3].toString());
                                    ConfigPrefs.PutInt("continue_read", allowRead);
                                    updateContinueReadButton();
                                }
                            }

                            // Still pending: coinmode 0 asks the page to start the task through
                            // JavaScript; otherwise the round stays open unless
                            // taskOnDlgWithContinueRead is set.
                            if(status == 0) {
                                try {
                                    int mode = ConfigPrefs.GetInt("coinmode", 0);
                                    if (mode == 0) {
                                        WebViewFragment.this.startTaskJs();
                                    } else {
                                        if (!ConfigPrefs.GetBoolean("taskOnDlgWithContinueRead", false)) {
                                            taskStatus = 0;
                                        }
                                    }
                                }catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            if(other != null) {
                                if (other[4] != null) {
                                    filterAdSource = (JSONArray)other[4];
                                }
                            }

                            Object result = null;
                            if(ConfigPrefs.GetBoolean("thirdapp_coin_callback", false)) {
                                if(other != null) {
                                    if (other[5] != null) {
                                        result = (String)other[5];
                                    }
                                }
                            } else {
                                if(data != null){
                                    result = String.valueOf(data);
                                    updateTitle();
                                }
                            }

                            // In monitor mode, while a success tip is pending (state 1), the
                            // listener is not told about the award.
                            if(webListener != null && (ConfigPrefs.GetInt("monitormode", 0) == 0 || monitorState != 1)) {
                                webListener.onScoreAward((String)result);
                            }

                            // Any remaining extra rewards are announced with the configured tip,
                            // if one is set.
                            int extraRewardCount = ConfigPrefs.GetInt("extra_reward_count", 0);
                            if (extraRewardCount > 0) {
                                String rewardTips = ConfigPrefs.GetString("extra_reward_tips", null);
                                if (!TextUtils.isEmpty(rewardTips)) {
                                    Toast.makeText(activity, rewardTips, Toast.LENGTH_LONG).show();
                                }
                            }
                        } else {
                            if(code == -7) {
                                ScoreTaskApi.GetSetupConfig(null);
                            }

                            // A failed reply during a monitor success turns it into a failure tip.
                            // In the default mode, a full bar instead shows the error tip view.
                            if (ConfigPrefs.GetInt("monitormode", 0) == 1 && monitorState == 1) {
                                monitorState = 2;
                                showFailTip();
                            } else if (taskProgressBar.isShow() && progressValue >= TaskProgressBar.MAX_PROGRESS) {
                                errorTipView.setVisibility(View.VISIBLE);
                            }
                        }

                    } catch (Exception e) {

                    }
                    return true;
                }
            }, String.valueOf(bookId), chapter, key, time, projectId, clickCounts, durations, bookName, 0, 1, doTask, adSource);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shorthand that always resets the bar to 0 before expanding.
     */
    private void showTip(boolean expand, String title, String msg, long duration) {
        showProgressTip(expand, true, title, msg, duration);
    }

    /**
     * refreshCoinMode runs first so the bar's coin style matches the current mode and state before
     * it shows. A duration of 0 is passed to tryProgressBarExpand unchanged.
     */
    private void showProgressTip(boolean expand, boolean clearProgress, String title, String msg, long duration) {
        refreshCoinMode();
        if(clearProgress)
            taskProgressBar.setProgress(0);
        taskProgressBar.show();
        if(expand) {
            taskProgressBar.setExpandTips(title, msg);
            taskProgressBar.tryProgressBarExpand(true, duration);
        } else {
            taskProgressBar.tryProgressBarExpand(false, 0);
        }
    }

    /**
     * An expanded bar is collapsed first and hidden 500 ms later; a collapsed bar is hidden at
     * once.
     */
    private void hideTip() {
        if(taskProgressBar.isShow() && taskProgressBar.isProgressBarExpand()) {
            taskProgressBar.tryProgressBarExpand(false, 0);
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    taskProgressBar.hide();
                }
            }, 500);
        } else {
            taskProgressBar.hide();
        }
    }

    /**
     * Chooses coin mode, background and coin text. coinmode 1 always uses style 1. In monitor mode
     * the style follows monitorState (0 shows adDuration, 2 shows the elapsed seconds), but a
     * valid task overwrites the text with its coin reward. Otherwise allowRead picks between the
     * invite bonus and a blank style.
     */
    private void refreshCoinMode() {
        if(ConfigPrefs.GetInt("coinmode", 0) == 0) {
            if (ConfigPrefs.GetInt("monitormode", 0) == 1) {
                if (monitorState == 0) {
                    taskProgressBar.setCoinMode(2);
                    taskProgressBar.setProgressBarBackground(1);
                    taskProgressBar.setCoinText(String.valueOf(adDuration));
                } else if (monitorState == 1) {
                    taskProgressBar.setCoinMode(4);
                    taskProgressBar.setProgressBarBackground(2);
                    taskProgressBar.setCoinText(null);
                } else if (monitorState == 2) {
                    taskProgressBar.setCoinMode(3);
                    taskProgressBar.setProgressBarBackground(0);
                    // monitorStartTime holds elapsed seconds here only after onPageStarted turned
                    // it into a duration on return to the ad host.
                    if (monitorStartTime > 0 && monitorState == 2) {
                        taskProgressBar.setCoinText(String.valueOf(monitorStartTime));
                    } else {
                        taskProgressBar.setCoinText(String.valueOf(adDuration));
                    }
                }

                if (!taskInfoValid)
                    return;
                else
                    taskProgressBar.setCoinText(String.valueOf(taskInfo.getCoinRewardCount()));
            } else {
                if (allowRead != 0) {
                    taskProgressBar.setCoinMode(2);
                    taskProgressBar.setProgressBarBackground(1);
                    taskProgressBar.setCoinText(String.valueOf(ConfigPrefs.GetInt("invite_extra_reward", 0)));
                } else {
                    taskProgressBar.setCoinMode(0);
                    taskProgressBar.setProgressBarBackground(0);
                    taskProgressBar.setCoinText(null);
                }
            }
        } else {
            taskProgressBar.setCoinMode(1);
            taskProgressBar.setProgressBarBackground(1);
            taskProgressBar.setCoinText(null);
        }
    }

    /**
     * Posts a coin-task award for the current taskInfo. On success it uses up a non-FORCE prompt,
     * lowers the local task count, passes the data to the listener and refreshes the balance
     * title. taskInfoValid is recomputed only on the next loadAdPage.
     */
    private void postTaskAward() {
        try {
            String time = String.valueOf(System.currentTimeMillis());
            String key = Crypto.encode(ConfigPrefs.getUser().getUserId() + AppConfig.partnerId + DeviceUtils.GetImei() + CommonUtils.getSalt() + time);
            ScoreTaskApi.PostBeginAwardTask(new ScoreTaskApi.DataCallback() {
                @Override
                public boolean OnNewDataArrived(int requestId, int code, Object data, Object... other) {
                    try {
                        if(code == 0) {
                            if(!detectMode.equalsIgnoreCase("FORCE")) {
                                int showAdCountUsed = ConfigPrefs.GetInt("show_ad_prompt_count_used", 0);
                                ConfigPrefs.PutInt("show_ad_prompt_count_used", showAdCountUsed+1);
                            }

                            taskInfo.setTaskCount(taskInfo.getTaskCount() - 1);

                            if(webListener != null) {
                                webListener.onScoreAward((String)data);
                            }

                            updateTitle();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            }, key, time, taskInfo.getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each JavaScript call checks that the page defines the function first, so pages without it
     * are left untouched.
     */
    private void updateContinueReadButton() {
        if(allowRead == 0) {
            webView.loadUrl("javascript:if(window.toggleNextButton){window.toggleNextButton(false)}");
        } else {
            webView.loadUrl("javascript:if(window.toggleNextButton){window.toggleNextButton(true)}");
        }
    }

    /**
     * The second argument is always false; the first follows taskOnDlgWithContinueRead.
     */
    private void updateTaskButton() {
        if(ConfigPrefs.GetBoolean("taskOnDlgWithContinueRead", false)) {
            webView.loadUrl("javascript:if(window.toggleCurrentTask){window.toggleCurrentTask(true, false)}");
        } else {
            webView.loadUrl("javascript:if(window.toggleCurrentTask){window.toggleCurrentTask(false, false)}");
        }
    }

    /**
     * Reopens the task round locally as well, so later ad visits count toward the main award.
     */
    private void startTaskJs() {
        webView.loadUrl("javascript:if(window.startTask){window.startTask()}");
        taskStatus = 0;
    }

    /**
     * Default-mode worker. It adds one unit every progressStepMs until progressValue reaches
     * progressTarget, then on the UI thread either posts an award when the bar is full or shows a
     * hint at the threshold. Example: target 30 after the first visit, 50 ms steps, so the bar
     * stops 1.5 s later.
     */
    private void startProgressThread() {
        if (ConfigPrefs.GetInt("monitormode", 0) == 1)
            return;

        if(activity == null)
            return;

        // Nothing left to fill; starting a thread would only overshoot by one step before
        // clamping.
        if (progressValue >= progressTarget)
            return;

        progressRunning = true;
        new Thread() {
            @Override
            public void run() {
                do {
                    progressValue++;
                    if (progressValue >= progressTarget) {
                        progressRunning = false;
                        progressValue = progressTarget;
                        if(activity != null && !activity.isFinishing()) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (taskProgressBar.isShow()) {
                                        if (progressValue >= TaskProgressBar.MAX_PROGRESS) {
                                            int extraRewardCount = ConfigPrefs.GetInt("extra_reward_count", 0);
                                            // While the task is settled and extra rewards remain,
                                            // one is used up and the v2 award is posted; otherwise
                                            // the round counter rises and the main award is posted
                                            // with the ad source.
                                            if(taskStatus == 1 && extraRewardCount > 0) {
                                                ConfigPrefs.PutInt("extra_reward_count", extraRewardCount-1);
                                                hideTip();
                                                postAward(projectId, bookId, chapterId, System.currentTimeMillis(), "额外金币奖励", visitedUrls.size()+"", adDuration+"", "1");
                                            } else {
                                                // reward_opend_count counts main-award rounds; only
                                                // while it is 2 or lower do hints pop out expanded,
                                                // after that only their text changes.
                                                int reward_opend_count_used = ConfigPrefs.GetInt("reward_opend_count", 0)+1;
                                                ConfigPrefs.PutInt("reward_opend_count", reward_opend_count_used);
                                                postAwardWithSource(projectId, bookId, chapterId, System.currentTimeMillis(), "闯关默认书名", visitedUrls.size()+"", adDuration+"", "1", adSource);
                                            }
                                            rewardGranted = true;
                                        } else if (progressValue == progressThreshold && adClickDeep == 2
                                                && visitedUrls.size() == 1) {
                                            // Reached when the target stopped at progressThreshold
                                            // (30 after one ad visit) with deep 2 and one domain
                                            // visited, meaning the user still has to open a second
                                            // ad.
                                            int reward_opend_count_used = ConfigPrefs.GetInt("reward_opend_count", 0);
                                            if(reward_opend_count_used <= 2) {
                                                showProgressTip(false, false, null, null, 0);
                                                // The bar first collapses, and after 1 s it expands
                                                // with the hint, but only if the activity is still
                                                // alive.
                                                rootView.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (activity != null && !activity.isFinishing())
                                                            showProgressTip(true, false, "选择广告点击继续浏览", "进度条走满后可继续免费阅读", 0);
                                                    }
                                                }, 1000);
                                            } else {
                                                taskProgressBar.setExpandTips("选择广告点击继续浏览", "进度条走满后可继续免费阅读");
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    }
                    // Set on every step, including the final clamped one, so the bar ends exactly
                    // at the target.
                    taskProgressBar.setProgress(progressValue);
                    try {
                        Thread.sleep(progressStepMs);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } while (progressRunning);
            }
        }.start();
    }

    /**
     * Monitor-mode worker. It steps toward progressTarget (120 at start, then raised by swipes)
     * and, once the bar is full, settles the round on the UI thread. Unlike startProgressThread,
     * it does not check the target before starting.
     */
    private void startMonitorThread() {
        if(ConfigPrefs.GetInt("monitormode", 0) != 1)
            return;

        progressRunning = true;
        new Thread() {
            @Override
            public void run() {
                do {
                    progressValue++;
                    if (progressValue >= progressTarget) {
                        progressRunning = false;
                        progressValue = progressTarget;
                        if (activity != null && !activity.isFinishing()) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A full bar pays a coin task at once, or an extra reward
                                    // while the task is settled. Otherwise it only marks adClicked
                                    // and tells the user to return; the main award is then decided
                                    // in onPageStarted on return to the ad host.
                                    if (progressValue >= TaskProgressBar.MAX_PROGRESS) {
                                        if(taskProgressBar.isShow()) {
                                            if (taskInfoValid) {
                                                hideTip();
                                                postTaskAward();
                                            } else {
                                                int extraRewardCount = ConfigPrefs.GetInt("extra_reward_count", 0);
                                                if (taskStatus == 1 && extraRewardCount > 0) {
                                                    ConfigPrefs.PutInt("extra_reward_count", extraRewardCount - 1);
                                                    hideTip();
                                                    postAward(projectId, bookId, chapterId, System.currentTimeMillis(), "额外金币奖励", visitedUrls.size() + "", adDuration + "", "1");
                                                    rewardGranted = true;
                                                } else {
                                                    taskProgressBar.setCoinMode(4);
                                                    taskProgressBar.setProgressBarBackground(2);
                                                    taskProgressBar.setCoinText(null);
                                                    String title = ConfigPrefs.GetString("task_tip_title", "继续免费读小说");
                                                    String desc = "返回阅读页继续免费读小说";
                                                    taskProgressBar.setExpandTips(title, desc);
                                                    taskProgressBar.tryProgressBarExpand(true, 3000);

                                                    rootView.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            WebViewFragment.this.hideTip();
                                                        }
                                                    }, 3500);

                                                    adClicked = true;
                                                }
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    }
                    taskProgressBar.setProgress(progressValue);
                    try {
                        Thread.sleep(progressStepMs);
                    } catch (Exception e) {
                    }
                }
                while (progressRunning);
            }
        }.start();
    }

    /**
     * Prepares an ad page in steps, each of which may fetch data and call this method again from
     * its callback: setup config, then the task list (only if coin_task_filter is off), then the
     * IMEI user. The static and instance flags make each fetch happen once, so the re-entry
     * continues to the next step.
     */
    private void loadAdPage() {
        if(AdUtils.isAdCoinTask()) {
            if (!ReaderLauncher.setupConfigRequested) {
                ScoreTaskApi.GetSetupConfig(new ScoreTaskApi.DataCallback() {
                    @Override
                    public boolean OnNewDataArrived(int requestId, int code, Object data, Object... other) {
                        loadAdPage();
                        return true;
                    }
                });
                ReaderLauncher.setupConfigRequested = true;
                return;
            }

            if (!ConfigPrefs.GetBoolean("coin_task_filter", true) && !taskInfoLoaded) {
                ScoreTaskApi.GetTaskList(new ScoreTaskApi.DataCallback() {
                    @Override
                    public boolean OnNewDataArrived(int requestId, int code, Object data, Object... other) {
                        loadAdPage();
                        return true;
                    }
                });
                taskInfoLoaded = true;
                return;
            }

            // Task mode needs a positive task count; a user id is also needed before the page is
            // treated as a coin task.
            taskInfo = AppConfig.taskInfo;
            taskInfoValid = (taskInfo != null && taskInfo.getTaskCount() > 0);
            if (taskInfoValid && ConfigPrefs.getUser().getUserId() <= 0 && !userIdRequested) {
                ScoreTaskApi.GetImeiUser(new ScoreTaskApi.DataCallback() {
                    @Override
                    public boolean OnNewDataArrived(int requestId, int code, Object data, Object... other) {
                        loadAdPage();
                        return true;
                    }
                });
                userIdRequested = true;
                return;
            }

            if (taskInfoValid && ConfigPrefs.getUser().getUserId() > 0) {
                adHost = extractDomain(url);

                if (webListener != null)
                    webListener.onCoinRewards(true);

                updateTitle();

                adClickDeep = taskInfo.getAdClickDeep();

                double durationAvg = taskInfo.getAdDuration();
                // Random factor between 0.5 and 1.5 of the average. An average of 20 with factor
                // 1.23 gives 24.6, which becomes 24 and then 20 after rounding down to a multiple
                // of 5.
                double durationRnd = durationAvg * (Math.random() + 0.5);

                adDuration = (int) durationRnd;
                // Integer division floors to a multiple of 5; an average under 5 can therefore
                // give 0 seconds.
                adDuration = adDuration / 5 * 5;

                float timingStrat = ConfigPrefs.GetFloat("second_jump_rate", 0.7f);
                // second_jump_rate (default 0.7) is the chance of FORCE mode, which needs a real
                // ad click.
                detectMode = Math.random() < timingStrat ? "FORCE" : "WEAK";
                taskStatus = 0;

                // Marks the first load as user-initiated, because onPageStarted tracks only
                // navigations flagged this way.
                webView.setTouchByUser();
                refreshCoinMode();
            }

            // Pages carrying this flag need a login first; webView.login takes the place of the
            // plain load.
            if (url.contains("_needloginbeforemonthpay=1") && !ConfigPrefs.getUser().isLogin()) {
                webView.login(url, null);
                return;
            }
        } else {
            if (url.contains("_needloginbeforemonthpay=1") && !ConfigPrefs.getUser().isLogin()) {
                webView.login(url, null);
                return;
            }
        }

        //load url
        webView.loadUrl(url);
    }

    /**
     * Runs after an outside page finishes loading. In monitor mode it moves the stages forward: a
     * tip after the first ad, then the timed measurement once a second domain is recorded. In the
     * default mode it updates the swipe gate and the swipe hint. With the bar hidden, it only
     * starts the first-ad timer.
     */
    private void checkAdTaskState() {
        if (taskProgressBar.isShow()) {
            if(ConfigPrefs.GetInt("monitormode", 0) == 1) {
                if (secondAdSeen && visitedUrls.size() > 1) {
                    if (!monitorSecondDone) {
                        String title;
                        String desc;
                        if(taskInfoValid) {
                            title = "看广告赚零钱";
                            desc = "滑动浏览广告${time}秒即可领取金币";
                        } else {
                            title = ConfigPrefs.GetString("task_tip_title", "继续免费读小说");
                            desc = ConfigPrefs.GetString("task_tip_desc", "浏览并参与页面中广告${time}秒以上");
                        }
                        desc = desc.replace("${time}", String.valueOf(adDuration));

                        // Timing starts here; the verdict on return to the ad host compares the
                        // elapsed seconds with adDuration.
                        monitorStartTime = System.currentTimeMillis();
                        monitorSecondDone = true;
                        taskProgressBar.tryProgressBarExpand(false, 0);

                        final String expandTitle = title;
                        final String expandDesc = desc;
                        rootView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showTip(true, expandTitle, expandDesc, 5000);
                            }
                        }, 500);

                        // Adding 0.5 before rounding pushes results up: 15 s over a MAX_PROGRESS
                        // of 300 gives 50.5, which rounds to 51 ms.
                        progressStepMs = Math.round(adDuration * 1f * 1000 / TaskProgressBar.MAX_PROGRESS + 0.5f);
                        progressValue = 0;
                        // Fixed first target of 120. The first swipe adds 120, and the second
                        // jumps straight to MAX_PROGRESS.
                        progressTarget = 120;
                        gestureStep = 1;
                        taskProgressBar.setProgress(0);
                        startMonitorThread();
                    }
                } else if (firstAdSeen && visitedUrls.size() > 0) {
                    if(!monitorFirstDone) {
                        monitorFirstDone = true;
                        String title = taskInfoValid ? "看广告赚零钱":ConfigPrefs.GetString("task_tip_title", "继续免费读小说");
                        showTip(true, title, "选择广告后点击查看详情", 0);
                    }
                }

            } else {
                // Required visits are adCount clamped to 1..2: adCount 0 needs one domain, and
                // adCount 5 needs two.
                gestureEnabled = visitedUrls.size() >= Math.min(Math.max(adCount, 1), 2);
                if(taskProgressBar.isShow()) {
                    // The first three rounds pop the swipe hint out expanded; later rounds only
                    // update its text.
                    if(ConfigPrefs.GetInt("reward_opend_count", 0) <= 2) {
                        showProgressTip(true, false, "滑动页面浏览广告", "进度条走满后可继续免费阅读", 0);
                    } else {
                        taskProgressBar.setExpandTips("滑动页面浏览广告", "进度条走满后可继续免费阅读");
                    }
                }
            }
        } else {
            // Even with the bar hidden, the timer starts on the first ad so a later verdict still
            // has an elapsed time.
            if (ConfigPrefs.GetInt("monitormode", 0) == 1) {
                if (firstAdSeen && !monitorFirstDone) {
                    monitorStartTime = System.currentTimeMillis();
                    monitorFirstDone = true;
                }
            }
        }
    }

    /**
     * Plays the failure sequence. An expanded bar collapses, and 600 ms later the failure tip
     * shows for 6 s. After a further 3 s the state returns to idle and the default tips come back,
     * and 3 s after that the bar hides. Every delayed step stops if taskCancelled was set by a new
     * ad visit.
     */
    private void showFailTip() {
        taskCancelled = false; // 新一轮开始，重置标志
        if (taskProgressBar.isShow() && taskProgressBar.isProgressBarExpand()) {
            taskProgressBar.tryProgressBarExpand(false, 0);
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (taskCancelled) return;
                    refreshCoinMode();
                    showProgressTip(true, false, ConfigPrefs.GetString("task_fail_tip_title", "开启失败"), ConfigPrefs.GetString("task_fail_tip_desc", "参与广告未满足要求，请重试"), 6000);
                    rootView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (taskCancelled) return;
                            monitorState = 0;
                            refreshCoinMode();
                            String title = ConfigPrefs.GetString("task_tip_title", "继续免费读小说");
                            String desc = ConfigPrefs.GetString("task_tip_desc", "浏览并参与页面中广告${time}秒以上");
                            desc = desc.replace("${time}", String.valueOf(adDuration));
                            taskProgressBar.setExpandTips(title, desc);
                            rootView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (taskCancelled) return;
                                    WebViewFragment.this.hideTip();
                                }
                            }, 3000);
                        }
                    }, 3000);
                }
            }, 600);
        } else {
            refreshCoinMode();
            showProgressTip(true, false, ConfigPrefs.GetString("task_fail_tip_title", "开启失败"), ConfigPrefs.GetString("task_fail_tip_desc", "参与广告未满足要求，请重试"), 6000);
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (taskCancelled) return;
                    monitorState = 0;
                    refreshCoinMode();
                    String title = ConfigPrefs.GetString("task_tip_title", "继续免费读小说");
                    String desc = ConfigPrefs.GetString("task_tip_desc", "浏览并参与页面中广告${time}秒以上");
                    desc = desc.replace("${time}", String.valueOf(adDuration));
                    taskProgressBar.setExpandTips(title, desc);
                    rootView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (taskCancelled) return;
                            WebViewFragment.this.hideTip();
                        }
                    }, 3000);
                }
            }, 3000);
        }
    }

    /**
     * Copies the extras of the starting resultIntent into the payment result so the caller still
     * gets url and title.
     */
    public void AlipayNotify(Intent data){
        alipayNotified = true;
        if(resultIntent!=null)
            data.putExtras(resultIntent.getExtras());
        activity.setResult(Activity.RESULT_OK, data);
    }

    /**
     * Applies the skin colours to the root view, the page-load bar and the error tip. The full
     * flag is not read.
     */
    public void UpdateSkin(boolean full) {
        int background = getResources().getColor(R.color.client_bg);
        rootView.setBackgroundColor(background);
        Drawable front = getResources().getDrawable(R.drawable.ym_progress_bar_states);
        pageProgressBar.setProgressDrawableEx(front, YmConfig.getWebViewProgressColor(), new ColorDrawable(background));
        Drawable tipBg = CommonUtils.getDrawable(getResources().getDrawable(R.drawable.ym_h5_error_tips_bg), 0xffee423a);
        errorTipView.setBackgroundDrawable(tipBg);
    }

    /**
     * Finds the views, configures the WebView, and installs the page client, chrome client and
     * touch listener that drive the whole ad-tracking flow. It must run after rootView is inflated
     * and before any page loads.
     */
    protected void initViews() {
        errorTipView = rootView.findViewById(R.id.ym_error_tv);

        taskProgressBar = rootView.findViewById(R.id.ym_progressBar_ll);
        taskProgressBar.setListener(new TaskProgressBar.Listener() {
            @Override
            public void onClick() {
                // A tap on the collapsed bar re-explains the task; taps on an already expanded bar
                // are ignored.
                if(ConfigPrefs.GetInt("coinmode", 0) != 1) {
                    if(taskProgressBar.isProgressBarExpand()) {
                        return;
                    }
                    if(ConfigPrefs.GetInt("monitormode", 0) == 1) {
                        String title;
                        String desc;
                        if (taskInfoValid) {
                            title = "看广告赚零钱";
                            desc = "滑动浏览广告${time}秒即可领取金币";
                        } else {
                            title = ConfigPrefs.GetString("task_tip_title", "继续免费读小说");
                            desc = ConfigPrefs.GetString("task_tip_desc", "浏览并参与页面中广告${time}秒以上");
                        }
                        desc = desc.replace("${time}", String.valueOf(adDuration));
                        showTip(true, title, desc, 5000);
                    } else {
                        String title = ConfigPrefs.GetString("task_tip_title", allowRead == 0 ? "参与弹框广告/进度条走完再继续阅读" : "参与弹框广告/进度条走完金币到手");
                        String desc = ConfigPrefs.GetString("task_tip_desc", allowRead == 0 ? "休息一下":"金币来了");
                        showTip(true, title, desc, 0);
                    }
                } else {
                    if(taskProgressBar.isProgressBarExpand()) {
                        return;
                    }
                    // A local copy that reads the stored status only if it was written today; from
                    // an earlier day it counts as 0, i.e. task pending.
                    int taskStatus = 0;
                    if (CommonUtils.IsSameDay(ConfigPrefs.GetLong("task_status_time", 0))) {
                        taskStatus = ConfigPrefs.GetInt("task_status", 0);
                    }
                    if(taskStatus == 1) {
                        taskProgressBar.setCoinMode(1);
                        taskProgressBar.setProgressBarBackground(0);
                        taskProgressBar.setCoinText(null);
                        String title = "看一会小说，前面还有很多零钱任务等着你";
                        String desc = "赚零钱任务提醒";
                        showTip(true, ConfigPrefs.GetString("task_tip_title", title), ConfigPrefs.GetString("task_tip_desc", desc), 3000);
                        return;
                    } else if(taskStatus == 2) {
                        taskProgressBar.setCoinMode(1);
                        taskProgressBar.setProgressBarBackground(0);
                        taskProgressBar.setCoinText(null);
                        String title = "今日零钱任务已做完，明天再来";
                        String desc = "赚零钱任务提醒";
                        showTip(true, ConfigPrefs.GetString("task_tip_title", title), ConfigPrefs.GetString("task_tip_desc", desc), 3000);
                        return;
                    }
                    else if(taskStatus != 0) {
                        return;
                    }

                    String title = ConfigPrefs.GetString("task_tip_title", allowRead == 0 ? "点击弹框广告，任务进度条走完即可赚钱" : "点击广告，任务进度条走完即可赚钱");
                    String desc = ConfigPrefs.GetString("task_tip_desc", "开始赚零钱");
                    showTip(true, title, desc, 0);
                }
            }

            @Override
            public void onTipClick() {
                openStrategy();
            }
        });
        refreshCoinMode();

        pageProgressBar = rootView.findViewById(R.id.ym_webview_progress);
        pageProgressBar.setMax(maxProgress);

        webView = rootView.findViewById(R.id.ym_content_wv);
        webView.setOnAwardListener(this);

        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setSavePassword(true);

        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setTextZoom(100);
        webView.getSettings().setBuiltInZoomControls(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.getSettings().setDisplayZoomControls(false);
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
        }
        webView.getSettings().setAppCacheEnabled(true);

        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        webView.setLongClickable(true);

        webView.setScrollbarFadingEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setDrawingCacheEnabled(true);

        // The page client measures ad browsing: every user-initiated page start is classified by
        // domain, and page finishes add the second ad domain and call checkAdTaskState.
        webView.setWebViewClient(new CommonWebView.CommonWebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                System.out.println("ttttttttttttttttt, onPageStarted="+url);
                // Tracking covers only ad or task pages and only navigations flagged as
                // user-initiated; pages loading by themselves leave the state alone.
                if(isAdPage || taskInfoValid) {
                    if(webView.isTouchByUser()) {
                        if (pageTiming) {
                            // The time spent on the outside page being left is added before the
                            // new page's classification.
                            accumulatedPageSeconds += (System.currentTimeMillis() - pageStartTime) / 1000;
                        }

                        // With one domain or fewer, swipes stop counting until checkAdTaskState
                        // opens the gate again.
                        if(visitedUrls.size() <= 1)
                            gestureEnabled = false;

                        if (adHost != null) {
                            String newUrl = extractDomain(url);

                            if (adHost.equalsIgnoreCase(newUrl)) {   //返回广告主页，重置累计停顿
                                if (visitedUrls.size() > 0) {
                                    // Appends this round's visit count. "" becomes "2", and a
                                    // later round with one visit gives "2,1".
                                    adClickCounts = TextUtils.isEmpty(adClickCounts) ? String.valueOf(visitedUrls.size()) : adClickCounts + "," + visitedUrls.size();
                                }
                                if (pageTiming) {
                                    // Duration for the round: earlier outside pages plus the
                                    // current one, in whole seconds.
                                    long pageDuration = (accumulatedPageSeconds + (System.currentTimeMillis() - pageStartTime) / 1000);
                                    adDurations = TextUtils.isEmpty(adDurations) ? (pageDuration+"") : adDurations + "," + pageDuration;
                                }
                                accumulatedPageSeconds = 0;

                                // Stops any running worker at its next check and empties the bar,
                                // so the next round starts from zero.
                                progressRunning = false;
                                progressValue = 0;
                                gestureEnabled = false;
                                if (taskProgressBar.isShow()) {
                                    taskProgressBar.setProgress(0);
                                    errorTipView.setVisibility(View.GONE);
                                }
                                progressTarget = 0;
                                progressBase = 0;

                                if(taskStatus == 1) {
                                    int extraRewardCount = ConfigPrefs.GetInt("extra_reward_count", 0);
                                    if (extraRewardCount > 0) {
                                        hideTip();
                                    }
                                } else {
                                    if (firstAdSeen) {
                                        if(ConfigPrefs.GetInt("monitormode", 0) == 1) {
                                            // Turns the start time into elapsed seconds. Example:
                                            // 20 s away with adDuration 15 is a success in WEAK
                                            // mode, while FORCE still needs adClicked.
                                            if (monitorStartTime > 0) {
                                                monitorStartTime = Math.abs(System.currentTimeMillis() - monitorStartTime) / 1000;
                                            }
                                            boolean ret = false;
                                            if (detectMode.equalsIgnoreCase("FORCE")) {
                                                ret = adClicked;
                                            } else {
                                                ret = adClicked || (monitorStartTime > adDuration);
                                            }

                                            if (ret) {
                                                monitorState = 1;
                                            } else monitorState = 2;

                                            if (monitorState == 1) {
                                                postAwardWithSource(projectId, bookId, chapterId, System.currentTimeMillis(), "闯关默认书名", visitedUrls.size() + "", adDuration + "", "1", adSource);
                                                rewardGranted = true;
                                            } else if (monitorState == 2) {
                                                showFailTip();
                                            }
                                            monitorStartTime = 0;
                                        } else {
                                            // Outside monitor mode, returning after an ad hides
                                            // the bar unless hideProgressView refuses.
                                            hideProgressView();
                                        }
                                    }
                                }

                                // Every stage flag and the visited set reset, so the next outside
                                // visit starts a new round.
                                firstAdSeen = false;
                                secondAdSeen = false;
                                monitorFirstDone = false;
                                monitorSecondDone = false;
                                pageTiming = false;
                                visitedUrls.clear();
                                adClicked = false;
                                // The comma lists are cleared only after a payout; unpaid rounds
                                // keep adding up and go with the next award or chapter end.
                                if (rewardGranted) {
                                    adClickCounts = "";
                                    adDurations = "";
                                    adSource = "";
                                    rewardGranted = false;
                                }
                            } else {
                                pageTiming = true;
                                // First outside domain of the round: it is recorded and the bar is
                                // shown or hidden depending on task state.
                                if (!firstAdSeen && visitedUrls.size() == 0) {
                                    visitedUrls.add(newUrl);

                                    taskProgressBar.tryProgressBarExpand(false, 0);

                                    if(taskStatus == 0) {
                                        if(!ConfigPrefs.GetBoolean("taskOnDlgWithContinueRead", false) || adShowing) {
                                            // Cancels any failure sequence still playing from the
                                            // previous round.
                                            taskCancelled = true;
                                            monitorState = 0;
                                            if(ConfigPrefs.GetInt("monitormode", 0) == 1) {
                                                int showAdCountUsed = ConfigPrefs.GetInt("show_ad_prompt_count_used", 0);
                                                int showAdCount = ConfigPrefs.GetInt("show_ad_prompt_count", 3);
                                                // The bar shows until the used prompts reach
                                                // show_ad_prompt_count (default 3); FORCE mode
                                                // always shows it.
                                                if(showAdCountUsed < showAdCount || detectMode.equalsIgnoreCase("FORCE")) {
                                                    taskProgressBar.show();
                                                } else {
                                                    hideTip();
                                                }
                                            } else {
                                                taskProgressBar.show();
                                            }
                                        } else {
                                            hideTip();
                                        }
                                    } else {
                                        int extraRewardCount = ConfigPrefs.GetInt("extra_reward_count", 0);
                                        if(extraRewardCount > 0) {
                                            taskProgressBar.show();
                                        } else {
                                            hideTip();
                                        }
                                    }

                                    firstAdSeen = true;

                                    // In the default mode, each of the first two ad stages adds 30
                                    // to the target.
                                    if(ConfigPrefs.GetInt("monitormode", 0) != 1) {
                                        progressTarget += 30;
                                        if (!progressRunning)
                                            startProgressThread();
                                    }
                                } else {
                                    // Second navigation away from the host while one domain is
                                    // recorded. The domain itself is added when the page finishes.
                                    if (!secondAdSeen && visitedUrls.size() == 1) {
                                        secondAdSeen = true;
                                        if (ConfigPrefs.GetInt("monitormode", 0) != 1) {
                                            progressTarget += 30;
                                            if (!progressRunning)
                                                startProgressThread();
                                        }
                                    }
                                }

                                // 1 while on an outside page and 0 once back on the ad host; the
                                // listener decides what the right button shows.
                                if(webListener != null)
                                    webListener.onRightBtn(1);
                            }
                        }
                        // Restarts page timing and clears the user-touch flag, so the next
                        // navigation is tracked only if flagged as user-initiated again.
                        pageStartTime = System.currentTimeMillis();
                        webView.resetTouchState();
                    }
                }

                pageProgressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                System.out.println("ttttttttttttttttt, onPageFinished="+url);
                if(isAdPage || taskInfoValid) {
                    if (adHost != null) {
                        String domain = extractDomain(url);
                        if (adHost.equalsIgnoreCase(domain)) {
                            if (webListener != null)
                                webListener.onRightBtn(0);
                        } else {

                            // The second ad page's domain is added. If it equals the first one,
                            // the set stays at one entry, and a timer then adds the current full
                            // URL. That URL differs from the bare domain, so after adTimeout
                            // seconds the stage counts as two visits.
                            if (secondAdSeen && visitedUrls.size() == 1) {
                                visitedUrls.add(domain);
                                if(visitedUrls.size() == 1) {
                                    rootView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (secondAdSeen && visitedUrls.size() == 1) {
                                                visitedUrls.add(webView.getUrl());
                                                checkAdTaskState();
                                            }
                                        }
                                    }, adTimeout * 1000);
                                }
                            }

                            // Runs for every outside page finish, so the default-mode gate and the
                            // hint are re-evaluated each time.
                            checkAdTaskState();
                        }
                    }
                }

                pageProgressBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
                // The title is passed only when showTitle is true, i.e. no fixed title argument
                // was given.
                if(webListener != null)
                    webListener.onPageChanged(canGoBack(), showTitle ? view.getTitle() : "");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Marker and open-new URLs are handled first; only other links reach the report
                // and the default handling.
                if(shouldOverrideUrlByYdx(view, url))
                    return true;
                if(isAdPage)
                    webView.report2Web();
                return super.shouldOverrideUrlLoading(view, url);
            }
        });


        // A fixed title argument replaces page titles, and a cancelled result carrying url and
        // title is set up front for the caller.
        if (StringUtils.isBlank(title)) {
            showTitle = true;
        } else {
            showTitle = false;
            if (this.webListener != null)
                this.webListener.onReceivedTitle(title);
            if(resultIntent==null) {
                resultIntent = new Intent();
                resultIntent.putExtra("url", url);
                resultIntent.putExtra("title", title);
                activity.setResult(Activity.RESULT_CANCELED, resultIntent);
            }
        }

        //总进度条
        webView.setWebChromeClient(new CommonWebView.CommonWebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                pageProgressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Page titles are forwarded only on pages that are neither task pages nor valid ad
                // projects, because those show the coin balance as title instead.
                if (((!isAdPage || !ConfigPrefs.GetBoolean("project_valid", true)) && !taskInfoValid) && showTitle && webListener!=null && StringUtils.isNotBlank(title)) {
                    if(resultIntent==null) {
                        resultIntent = new Intent();
                        resultIntent.putExtra("url", url);
                        resultIntent.putExtra("title", WebViewFragment.this.title);
                        activity.setResult(Activity.RESULT_CANCELED, resultIntent);
                    }
                    webListener.onReceivedTitle(title);
                }
            }
        });

        webView.setCommonWebViewListener(this);

        // 滚动检测触发器
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        touchUpY = event.getY();
                        if(ConfigPrefs.GetInt("monitormode", 0) != 1) {
                            // Default mode allows up to gestureCount counted swipes after the gate
                            // opens, each adding its step increment. Example: three swipes of 80
                            // on top of 60 from two ads fill a 300 bar.
                            if (gestureEnabled && gestureStep <= gestureCount) {
                                if (Math.abs(touchUpY - touchDownY) > 50) {
                                    if (gestureStep == 1)
                                        progressTarget += stepOneIncrement;
                                    else if (gestureStep == 2)
                                        progressTarget += stepTwoIncrement;
                                    else if (gestureStep == 3)
                                        progressTarget += stepThreeIncrement;

                                    if (!progressRunning)
                                        startProgressThread();
                                    gestureStep++;
                                }
                            }
                        } else {
                            if(taskProgressBar.isShow()) {
                                float moveY = Math.abs(touchUpY - touchDownY);
                                // Monitor swipes count only after the timed measurement started.
                                // Swipe one adds 120 (120 → 240), swipe two sets the target to the
                                // maximum, and later swipes change nothing.
                                if (monitorSecondDone && moveY > 50) {
                                    if (gestureStep == 1) {
                                        progressTarget += 120;
                                    } else if (gestureStep == 2) {
                                        progressTarget = TaskProgressBar.MAX_PROGRESS;
                                    }

                                    if (!progressRunning)
                                        startMonitorThread();
                                    gestureStep++;
                                }
                            }
                        }
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public void beginReadH5BookWithBookId(int bookId, int chapterId, long timestamp) {
        resumed = true;
        if (visitedUrls.size() < 1) {
            taskProgressBar.setProgress(0);
            if (ConfigPrefs.getUser().getUserId() > 0)
                ScoreTaskApi.PostBeginRead(String.valueOf(bookId), chapterId);
        }
        errorTipView.setVisibility(View.GONE);
    }

    /**
     * A dbnewopen page never walks back through history.
     */
    public boolean canGoBack() {
        return !noBack && webView.canGoBack();
    }

    @Override
    public void endChapterReadH5BookWithBookId(int bookId, int chapterId, long timestamp, String adSource) {
        if(activity!=null && !activity.isFinishing() && ConfigPrefs.getUser().getUserId() > 0) {
            if (resumed && projectId > 0)
                postAwardWithSource(projectId, bookId, chapterId, timestamp, adSource, adClickCounts, adDurations, null, null);
            adClickCounts = "";
            adDurations = "";
        }
    }

    /**
     * Drops the fragment from the shared stack and finishes its activity.
     */
    public void finishActivity(WebViewFragment fragment) {
        if(fragment!=null) {
            fragmentStack.remove(fragment);
            fragment.activity.finish();
        }
    }

    /**
     * Pops from the top until one entry is left: with three stacked pages, the top two activities
     * finish and the bottom one stays.
     */
    public void finishUpActivity() {
        int size = fragmentStack.size();
        for(int i=0;i<size-1;++i) {
            fragmentStack.pop().activity.finish();
        }
    }

    @Override
    public String getAdClickCount(int bookId, int chapterId) {
        return !TextUtils.isEmpty(adClickCounts) ? "{\n" +
                "  \"adClickCounts\": \"" + adClickCounts + "\",\n" +
                "  \"bookId\": " + bookId + ",\n" +
                "  \"chapterId\": " + chapterId + ",\n" +
                "  \"adDurations\": \"" + adDurations + "\"\n" +
                "}" : "";
    }

    /**
     * The page measures its first section element and reports back through window.Client, which
     * ends in onContentHeight.
     */
    public void getContentHeight() {
        webView.loadUrl("javascript:window.Client.getContentHeight(document.querySelector('section').offsetHeight);");
    }

    @Override
    public String getFilterAdSource() {
        return filterAdSource != null ? filterAdSource.toString() : "";
    }

    public int getHeight() {
        return webView.getHeight();
    }

    @Override
    public int getProjectID() {
        return projectId;
    }

    @Override
    public int getTaskStatus() {
        return taskStatus;
    }

    public void goBack() {
        webView.goBack();
    }

    @Override
    public void hideProgressView() {
        if (ConfigPrefs.GetInt("monitormode", 0) == 1) {
            if (monitorState != 0) {
                return;
            }
        }
        hideTip();
    }

    @Override
    public int isAllowRead() {
        return allowRead;
    }

    @Override
    public void needPost() {
        if (projectId > 0) {
            isAdPage = true;
            adHost = this.extractDomain(webView.getUrl());
            if (webListener != null)
                webListener.onCoinRewards(false);

            updateTitle();
        }
    }

    @Override
    public void noticeProgressChanged(String ad, float progress) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        webView.onActivityResult(requestCode, resultCode, data);
        if(requestCode==100) {
            if(resultCode==Activity.RESULT_OK) {
                refresh();
            }
        } else if(requestCode==101) {
            if(resultCode==100) {
                if(data==null||data.getStringExtra("url")==null) {
                    webView.reload();
                } else {
                    url = data.getStringExtra("url");
                    webView.loadUrl(url);
                }
            } else if(resultCode==101) {
                webView.reload();
            } else if(resultCode==102) {
                refreshContent();
            }
        } else if(requestCode==20000) {
            if(resultCode==Activity.RESULT_OK) {
                if(taskStatus == 0) {
                    monitorState = 1;
                    postAwardWithSource(projectId, bookId, chapterId, System.currentTimeMillis(), "闯关默认书名", "1", adDuration + "", "1", adSource);
                }
            } else {
                if(taskStatus == 0) {
                    monitorState = 2;
                    ConfigPrefs.PutString("task_tip_title", "继续免费读小说");
                    ConfigPrefs.PutString("task_tip_desc", "浏览并参与页面中广告${time}秒以上");
                    showFailTip();
                }
            }
        }
    }

    @Override
    public void onAlipayResult(boolean success) {
        // Marks the result as already set so a later onPayFinish or onPayCancel does not overwrite
        // it.
        alipayNotified = true;
        activity.setResult(success ? Activity.RESULT_OK : Activity.RESULT_CANCELED, resultIntent);
    }

    /**
     * A forced close or an empty history closes the activity with any pending result code;
     * otherwise the back step is flagged as user-initiated so ad tracking sees the return.
     */
    public void onBackClick(boolean force) {
        if(payInProgress)
            return;
        if (force || !canGoBack()) {
            if (backToResult101) {
                activity.setResult(101);
            } else if (backToResult102) {
                activity.setResult(102);
            }

            finishActivity(this);
        } else {
            webView.setTouchByUser();
            webView.goBack();
        }
    }

    @Override
    public void onClose() {
        if (webListener != null)
            webListener.onClose();
        else
            onBackClick(true);

    }

    @Override
    public void onContentHeight(int height) {
        if (this.webListener != null)
            this.webListener.onContentHeight(height);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        title = getArguments().getString("title");
        url = getArguments().getString("url");
        openNew = getArguments().getBoolean("opennew", false); //是否强制新开界面

        if (url.contains("dbnewopenbackrefresh")) {
            backToResult101 = true;
            noBack = true;
            url = url.replace("dbnewopenbackrefresh", "none");
        } else if (url.contains("dbnewopen")) {
            noBack = true;
            url = url.replace("dbnewopen", "none");
        }
        // The shared stack is created by the first fragment and reused by all later ones.
        fragmentStack = fragmentStack==null ? new Stack<>() : fragmentStack;
        fragmentStack.push(this);
        rootView = inflater.inflate(R.layout.ym_webview_fragment, null);
        initViews();
        UpdateSkin(true);

        // Ad pages go through loadAdPage's setup chain; other pages load at once and take their
        // project id from hascoin.
        boolean adPage = getArguments().getBoolean("adPage");
        if(adPage)
            loadAdPage();
        else {
            if (url.contains("_needloginbeforemonthpay=1") && !ConfigPrefs.getUser().isLogin())
                webView.login(url, null);
            else
                webView.loadUrl(url);

            projectId = ConfigPrefs.GetInt("hascoin", -1);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for(Iterator<WebViewFragment> iter = fragmentStack.iterator();iter.hasNext();) {
            if(iter.next()==this)
                iter.remove();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        webView.finish();

    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    /**
     * Back is always consumed here and routed to onBackClick; other keys return false for default
     * handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackClick(false);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void onPayCancel() {
        payInProgress = false;
        if(!alipayNotified)
            activity.setResult(Activity.RESULT_CANCELED, resultIntent);
    }

    @Override
    public void onPayFinish() {
        payInProgress = false;
        if(!alipayNotified)
            activity.setResult(Activity.RESULT_OK, resultIntent);
    }

    @Override
    public void onPayStart() {
        payInProgress = true;
    }

    @Override
    public void onRefresh() {
        backToResult102 = true;
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        resumed = false;

        if((isAdPage || taskInfoValid) && needRefreshCoin)
            updateTitle();

        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    public void openStrategy() {
        webView.loadUrl("javascript:if(window.openStrategyView){window.openStrategyView()}");
    }

    @Override
    public void postTaskCondition(String condition) {
        try {
            if(condition != null && condition.length() > 0) {
                System.out.println("tttttttttttttttttt, postTaskCondition="+condition);
                JSONObject json = new JSONObject(condition);
                bookId = json.optInt("bookId");
                chapterId = json.optInt("chapterId");

                JSONObject conditionJsonObj = json.getJSONObject("condition");
                adCount = conditionJsonObj.optInt("ads");
                adClickDeep = conditionJsonObj.optInt("deep", 2);
                adDuration = conditionJsonObj.optInt("duration", 15);
                adTimeout = conditionJsonObj.optInt("timeout", 10);
                if(adTimeout < 10) {
                    adTimeout = 10;
                }
                scrollCount = conditionJsonObj.optInt("scroll");
                gestureCount = Math.max(1, Math.min(scrollCount, 3)); // the swipes that fill the ring after the ad pages
                // Swipes share whatever the ad stages leave, rounded up. With MAX_PROGRESS 300,
                // ads 2 and 3 swipes: (300 - 60 + 2) / 3 = 80 each.
                stepOneIncrement = stepTwoIncrement = stepThreeIncrement = (TaskProgressBar.MAX_PROGRESS - 30 * Math.min(Math.max(adCount, 1), 2) + gestureCount - 1) / gestureCount;
                progressThreshold = 30;
                progressStepMs = Math.round(adDuration * 1.0f * 1000 / TaskProgressBar.MAX_PROGRESS);
                // A duration of 0 would give a 0 ms step, so a 30 ms floor is used instead.
                if (progressStepMs <= 1)
                    progressStepMs = 30;

                detectMode = conditionJsonObj.optString("detectMode", "WEAK");
                // In monitor mode with no verdict pending, a visible bar's tip is updated to the
                // new duration.
                if(ConfigPrefs.GetInt("monitormode", 0) == 1) {
                    if (monitorState == 0) {
                        if(taskProgressBar.isShow()) {
                            String title = ConfigPrefs.GetString("task_tip_title", "继续免费读小说");
                            String desc = ConfigPrefs.GetString("task_tip_desc", "浏览并参与页面中广告${time}秒以上");
                            desc = desc.replace("${time}", String.valueOf(adDuration));
                            taskProgressBar.setExpandTips(title, desc);
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Loads the saved url when nothing has loaded yet; otherwise reloads the current page.
     */
    public void refresh() {
        if(StringUtils.isBlank(webView.getOriginalUrl())) {
            webView.loadUrl(url);
        } else {
            webView.reload();
        }
    }

    public void refreshContent() {
        webView.refreshContent();
    }

    public void scrollToTop() {
        webView.loadUrl("javascript:if(window.scrollToTop){window.scrollToTop()}");
    }

    public void setOnWebViewListener(WebViewListener clientListener) {
        this.webListener = clientListener;
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    @Override
    public boolean shouldOverrideUrlByYdx(WebView view, String url){
        if (StringUtils.isBlank(url)){
            return false;
        } else if (!url.startsWith("http://")&&!url.startsWith("https://")) {
            return false;
        } else {
            if(url.contains("dbnewopen")||url.contains("dbnewopenbackrefresh")) {
                Intent intent = new Intent();
                intent.setClass(activity, SurveyWebView.class);
                intent.putExtra("url", url);
                // Request code 101 lets onActivityResult apply the child's refresh result codes.
                startActivityForResult(intent, 100+1);
                return true;
            } else if(url.contains("dbbackrefresh")) {
                Intent intent = new Intent();
                if(url.contains("dbbackrefreshex")) {
                    url = url.replace("dbbackrefreshex", "none");
                    intent.putExtra("url", url);
                }
                activity.setResult(100, intent);
                finishActivity(this);
                return true;
            } else if(url.contains("dbbackrootrefresh")) {
                // With two or more pages, the page at index 1 (just above the root) gets result
                // 100 before everything above the root finishes.
                if(fragmentStack.size()<2) {
                    finishActivity(this);
                } else {
                    fragmentStack.get(1).activity.setResult(100);
                    finishUpActivity();
                }
                return true;
            } else if(url.contains("dbbackroot")) {
                if(fragmentStack.size()==1) {
                    finishActivity(this);
                } else {
                    finishUpActivity();
                }
                return true;
            } else if(url.contains("dbback")) {
                finishActivity(this);
                return true;
            }
            // With openNew, any link other than the starting URL opens in a new activity under
            // request 100, so this page keeps its content.
            if(openNew && !url.equalsIgnoreCase(this.url)) {
                Bundle newUrlBundle = new Bundle();
                String myTitle = StringUtils.isNotBlank(title) ? title:"";
                newUrlBundle.putString("title", myTitle);
                newUrlBundle.putString("url", url);
                Intent intent = new Intent(activity, SurveyWebView.class);
                intent.putExtras(newUrlBundle);
                startActivityForResult(intent, 100);
                return true;
            }

            return false;
        }
    }

    @Override
    public void showAdTip() {
        if(!taskProgressBar.isShow() || !taskProgressBar.isProgressBarExpand()) {
            if (ConfigPrefs.GetInt("coinmode", 0) == 1) {
                showTip(true, ConfigPrefs.GetString("task_tip_title", "点击弹框广告，任务进度条走完即可赚钱"), ConfigPrefs.GetString("task_tip_desc", "开始赚零钱"), 0);
            } else {
                String title;
                String desc;
                long duration;
                if (ConfigPrefs.GetInt("monitormode", 0) == 1) {
                    title = ConfigPrefs.GetString("task_tip_title", "继续免费读小说");
                    desc = ConfigPrefs.GetString("task_tip_desc", "浏览并参与页面中广告${time}秒以上");
                    desc = desc.replace("${time}", String.valueOf(adDuration));
                    duration = 5000;
                } else {
                    title = ConfigPrefs.GetString("task_tip_title", allowRead == 0 ? "参与弹框广告/进度条走完再继续阅读" : "参与弹框广告/进度条走完金币到手");
                    desc = ConfigPrefs.GetString("task_tip_desc", allowRead == 0 ? "休息一下" : "金币来了");
                    duration = 0;
                }
                showTip(true, title, desc, duration);
            }
        }
    }

    public void showMenu() {
        webView.loadUrl("javascript:if(window.showMenu){window.showMenu()}");
    }

    @Override
    public void showProgressView() {
        if (taskStatus == 0) {
            if (!taskProgressBar.isShow()) {
                String title;
                String desc;
                long duration;
                if (ConfigPrefs.GetInt("monitormode", 0) == 1) {
                    title = ConfigPrefs.GetString("task_tip_title", "继续免费读小说");
                    desc = ConfigPrefs.GetString("task_tip_desc", "浏览并参与页面中广告${time}秒以上");
                    desc = desc.replace("${time}", String.valueOf(adDuration));
                    duration = 5000;
                } else {
                    title = ConfigPrefs.GetString("task_tip_title", allowRead == 0 ? "参与弹框广告/进度条走完再继续阅读" : "参与弹框广告/进度条走完金币到手");
                    desc = ConfigPrefs.GetString("task_tip_desc", allowRead == 0 ? "休息一下" : "金币来了");
                    duration = 0;
                }
                showTip(true, title, desc, duration);
                updateTaskButton();
            }
        }
    }

    @Override
    public void taskAdDismiss() {
        adShowing = false;
        taskProgressBar.tryProgressBarExpand(false, 0);
    }

    @Override
    public void taskAdShow() {
        adShowing = true;
    }

    @Override
    public void taskAdSource(String tag) {
        adSource = tag;
    }

    @Override
    public void updateCoin() {
        if (activity.isFinishing() || ((!isAdPage && !taskInfoValid))) {
            needRefreshCoin = true;
        } else {
            updateTitle();
        }
    }

    /**
     * Requests the balance and sends it to the listener as the title. The request runs for task
     * pages, or while the project is valid and the coin result comes from this app.
     * needRefreshCoin is cleared even when nothing is requested.
     */
    public void updateTitle() {
        if (taskInfoValid || (ConfigPrefs.GetBoolean("project_valid", true) && (!ConfigPrefs.GetBoolean("thirdapp_coin_callback", false)))) {
            ScoreTaskApi.GetUserInfo(new ScoreTaskApi.DataCallback() {
                @Override
                public boolean OnNewDataArrived(int requestId, int code, Object data, Object... other) {
                    if (code == 0) {
                        if (webListener != null) {
                            String title = String.format("我的金币(%s)", String.valueOf(data));
                            webListener.onReceivedTitle(title);
                        }
                    }
                    return true;
                }
            });
        }
        needRefreshCoin = false;
    }

    @Override
    public void webPageChanged(String type) {
        if ("store".equalsIgnoreCase(type)) {
            hideTip();
        } else if ("reader".equalsIgnoreCase(type)) {
            if(isAdPage) {
                adShowing = false;
                if (ConfigPrefs.GetInt("coinmode", 0) == 1) {
                    if(firstReaderVisit) {
                        ScoreTaskApi.QueryTaskStatus();
                        taskProgressBar.setCoinMode(1);
                        taskProgressBar.setProgressBarBackground(0);
                        taskProgressBar.setCoinText(null);
                        showTip(true, "小说免费看，点金币随时赚金币", "免费看小说赚零钱", 3000);
                        firstReaderVisit = false;
                    } else {
                        showTip(false, null, null, 0);
                    }
                } else {
                    if (CommonUtils.IsSameDay(ConfigPrefs.GetLong("task_status_time", 0))) {
                        if (ConfigPrefs.GetInt("task_status", 1) == 0) {
                            allowRead = ConfigPrefs.GetInt("continue_read", 1);
                            updateContinueReadButton();
                            startTaskJs();
                        }
                    }
                }
            }
        }
    }

    @Override
    public int webviewGetJBMode() {
        if (!ConfigPrefs.GetBoolean("taskOnDlgWithContinueRead", false)) {
            return 2;
        }
        return 0;
    }

    @Override
    public void withDraw() {
        try {
            String transferUrl = String.format("https://rp.host.example/alipay/account/transferpage?bpid=%s&buid=%s", AppConfig.partnerId, String.valueOf(ConfigPrefs.getUser().getUserId()));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(String.format("alipays://platformapi/startapp?appId=20000067&url=%s", URLEncoder.encode(transferUrl))));
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(activity, "没有安装支付宝或者不是最新版",Toast.LENGTH_SHORT).show();
        }
        needRefreshCoin = true;
    }

    /**
     * Callbacks to the host screen for closing, navigation and title changes, the right button,
     * award results, content height and whether coins apply.
     */
    public static interface WebViewListener {
        void onClose();

        void onPageChanged(boolean canGoBack, String title);

        void onReceivedTitle(String title);

        void onRightBtn(int type);

        void onScoreAward(String data);

        void onContentHeight(int height);

        void onCoinRewards(boolean hasCoin);
    }

    /**
     * Target added by the first, second and third counted swipe in the default mode;
     * postTaskCondition sets all three to the same value.
     */
    private int stepOneIncrement;
    private int stepTwoIncrement;
    private int stepThreeIncrement;
    /**
     * Number of swipes that count, clamped to 1..3; it stays 0 until a condition arrives, which
     * blocks default-mode swipes.
     */
    private int gestureCount = 0;
    /**
     * 1-based index of the next swipe to count. The monitor flow resets it to 1 when timing
     * starts; it is not reset between default-mode rounds.
     */
    private int gestureStep = 1;
    private float touchDownY, touchUpY;

    private float unusedProgress = 0;

    /**
     * Target at which the default worker shows the second-ad hint; postTaskCondition sets it to
     * 30, the value after one ad visit.
     */
    private int progressThreshold = 0;
}
