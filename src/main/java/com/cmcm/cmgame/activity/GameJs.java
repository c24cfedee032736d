/*
 * Gives the H5 game page a JavaScript bridge through the inner GameJsInterface, whose methods read
 * device, app, user and preference state from the owning H5GameActivity and helper utilities. Most
 * calls are independent lookups. setState shares lastGameId and a LoadTimer with the outer class:
 * a "loading_begin" call starts the timer, and a later "loading_end" call reports the elapsed load
 * and records the game id. Once an id is recorded, all later state calls for that same game are
 * ignored, so each game's load is reported at most once per GameJs instance.
 */
package com.cmcm.cmgame.activity;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.cmcm.cmgame.account.GameTokenManager;
import com.cmcm.cmgame.account.UserManager;
import com.cmcm.cmgame.utils.AppInfoUtil;
import com.cmcm.cmgame.utils.PreferencesUtil;
import com.cmcm.cmgame.utils.TestModeUtil;

public class GameJs {
    private H5GameActivity activity;
    /**
     * Id of the last game whose "loading_end" was handled. It is null until then, which lets the
     * first game through the check in setState.
     */
    private String lastGameId;
    /**
     * Shared by both setState branches: "loading_begin" stores the start time that "loading_end"
     * later reports against.
     */
    private LoadTimer loadTimer;

    public GameJs(H5GameActivity activity) {
        this.activity = activity;
        loadTimer = new LoadTimer();
    }

    /**
     * Methods marked with JavascriptInterface are the only ones page script can call on an
     * instance registered with the WebView.
     */
    public class GameJsInterface {
        @JavascriptInterface
        public String getAppVersion() {
            Log.d("gamesdk_JsInterface","getAppVersion");
            // Any failure reading the version falls back to "0", so the page always receives a
            // string.
            try {
                return String.valueOf(AppInfoUtil.getVersion(activity));
            } catch (Exception e) {
                return "0";
            }
        }

        @JavascriptInterface
        public String getChannelId() {
            Log.d("gamesdk_JsInterface","getChannelId");
            return "100";
        }

        @JavascriptInterface
        public String getPhoneRom() {
            Log.d("gamesdk_JsInterface","getPhoneRom");
            return "getPhoneRom";
        }

        @JavascriptInterface
        public int getPhoneSdk() {
            Log.d("gamesdk_JsInterface","getPhoneSdk");
            try {
                return Build.VERSION.SDK_INT;
            } catch (Exception e) {
                return 0;
            }
        }

        @JavascriptInterface
        public long getStartupTimestamp() {
            Log.d("gamesdk_JsInterface","getStartupTimestamp");
            // Without a game id there is no per-game key, so 0 is returned. Otherwise the key is
            // "startup_time_game_" plus the id; for example, id "abc" reads
            // "startup_time_game_abc", and 0 comes back when nothing is stored there.
            if (TextUtils.isEmpty(activity.getGameId())) {
                return 0;
            } else {
                return PreferencesUtil.getLong("startup_time_game_" + activity.getGameId(), 0L);
            }
        }

        @JavascriptInterface
        public boolean isSuperMan() {
            Log.d("gamesdk_JsInterface","isSuperMan");
            return true;
        }

        @JavascriptInterface
        public boolean isAnonymous() {
            Log.d("gamesdk_JsInterface","isAnonymous: " + !UserManager.INSTANCE.isLoggedIn());
            // Anonymous is simply the negation of the login state, so a logged-out user reads as
            // true.
            return !UserManager.INSTANCE.isLoggedIn();
        }

        @JavascriptInterface
        public String getUserUid() {
            try {
                // An exception from the uid lookup becomes an empty string instead of propagating
                // into the page.
                return Long.toString(UserManager.INSTANCE.getUid());
            } catch (Exception e) {
                return "";
            }
        }

        @JavascriptInterface
        public boolean isTestMode() {
            Log.d("gamesdk_JsInterface","isTestMode");
            return TestModeUtil.isTestMode();
        }

        @JavascriptInterface
        public String getAppPackageName() {
            Log.d("gamesdk_JsInterface","getAppPackageName");
            return "com.cmcm.gamemoney";
        }

        @JavascriptInterface
        public void showToast(String text, boolean showLong) {
            Log.d("gamesdk_JsInterface","showToast");
            // showLong picks LENGTH_LONG, and false picks LENGTH_SHORT; the text is shown as
            // given.
            if (showLong) {
                Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
            }
        }

        @JavascriptInterface
        public int getDisplayWidth() {
            Log.d("gamesdk_JsInterface","getDisplayWidth");
            return activity.getResources().getDisplayMetrics().widthPixels;
        }

        @JavascriptInterface
        public int getDisplayHeight() {
            Log.d("gamesdk_JsInterface","getDisplayHeight");
            return activity.getResources().getDisplayMetrics().heightPixels;
        }

        @JavascriptInterface
        public String getLocalStringValue(String key, String defaultValue) {
            Log.d("gamesdk_JsInterface","getLocalStringValue");
            // Reads the same preference store that setLocalStringValue writes, under whatever key
            // the page chooses, so a value set from script can be read back later.
            return PreferencesUtil.getString(key, defaultValue);
        }

        @JavascriptInterface
        public void setLocalStringValue(String key, String value) {
            Log.d("gamesdk_JsInterface","setLocalStringValue");
            PreferencesUtil.putString(key, value);
        }

        @JavascriptInterface
        public String getCloudStringValue(int serviceId, String tableName, String key, String defaultValue) {
            Log.d("gamesdk_JsInterface","getCloudStringValue");
            return defaultValue;
        }

        @JavascriptInterface
        public String getGameToken() {
            Log.d("gamesdk_JsInterface","getGameToken");
            return GameTokenManager.getToken();
        }

        @JavascriptInterface
        public void initBigAdCard(int num, int ecpm, String gameId) {
            Log.d("gamesdk_JsInterface","initBigAdCard");
        }

        @JavascriptInterface
        public void showBigAdCard(int num, int ecpm) {
            Log.d("gamesdk_JsInterface","showBigAdCard");
        }

        @JavascriptInterface
        public void dismissBigAdCard() {
            Log.d("gamesdk_JsInterface","showBigAdCard");
        }

        @JavascriptInterface
        public float getScreenWidthPixel() {
            Log.d("gamesdk_JsInterface","getScreenWidthPixel");
            // Same pixel count as getDisplayWidth, widened to float; getScreenHeightPixel below
            // mirrors getDisplayHeight in the same way.
            return activity.getResources().getDisplayMetrics().widthPixels;
        }

        @JavascriptInterface
        public float getScreenHeightPixel() {
            Log.d("gamesdk_JsInterface","getScreenHeightPixel");
            return activity.getResources().getDisplayMetrics().heightPixels;
        }

        @JavascriptInterface
        public void setState(String state) {
            Log.d("gamesdk_JsInterface","state:" + state);
            // After "loading_end" has stored the current game id, every later state for that game
            // returns here. Neither the begin report nor the load timing repeats, while a
            // different game id passes again.
            if(TextUtils.equals(lastGameId,activity.getGameId())){
                return ;
            }
            // State strings other than the two cases fall through with no effect, and a null state
            // makes the string switch throw NullPointerException.
            switch(state) {
                case "loading_begin":
                    // The start time is recorded even when the begin report is skipped, so
                    // "loading_end" always has a start to measure from.
                    loadTimer.setStartTime(System.currentTimeMillis());
                    if(activity.isHaveSetState()){
                        WebReporter.reportLoadingBegin(activity.getGameName(),activity.getUrl(),activity.isX5WebView());
                    }
                    break;
                case "loading_end":
                    loadTimer.report(activity.getGameName(), activity.getH5GameVersion(), "game_load", activity.isX5WebView());
                    // Storing the id here is what blocks further states for this game at the check
                    // above.
                    lastGameId = activity.getGameId();
                    break;
            }
        }
    }
}
