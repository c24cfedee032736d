/*
 * Bridges the H5 game page to the ad and reporting features of the owning H5GameActivity through
 * the inner RewardVideoJsInterface. Most methods hand one call to the activity. startRewardVideo
 * moves its work onto the UI thread with runOnUiThread. reportData routes key=value query strings
 * to a report class chosen by substrings of bizId, appending missing fields first. The class holds
 * no state beyond the activity reference.
 */
package com.cmcm.cmgame.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.cmcm.cmgame.R;
import com.cmcm.cmgame.ad.tt.FakeTTDelegateActivity;
import com.cmcm.cmgame.report.EventReport;
import com.cmcm.cmgame.report.GameH5Report;
import com.cmcm.cmgame.report.GameLoadReport;
import com.cmcm.cmgame.report.GameTimeReport;
import com.cmcm.cmgame.report.H5GameErrorReport;
import com.cmcm.cmgame.report.TbsInfoReport;
import com.cmcm.cmgame.utils.AppContext;
import com.cmcm.cmgame.utils.NetworkUtil;
import com.cmcm.cmgame.utils.TTAdUtil;

public class RewardVideoJs {
    public static String TAG = "gamesdk_Reward";
    private H5GameActivity activity;

    public RewardVideoJs(H5GameActivity activity) {
        this.activity = activity;
    }

    public class RewardVideoJsInterface {
        @JavascriptInterface
        public void setInteractionPosId(String intAdId) {
            Log.d(TAG,"setInteractionPosId");
            activity.showAdByProbability();
        }

        @JavascriptInterface
        public void showInteractionAd() {
            Log.d(TAG,"showInteractionAd");
            activity.tryShowInteractionAd();
        }

        @JavascriptInterface
        public void setGameName(String gameName) {
            Log.d(TAG,"setGameName");
            activity.finishIfHidden(gameName);
        }

        @JavascriptInterface
        public void setRewardVideoADId(String adId) {
            Log.d(TAG,"setRewardVideoADId");
        }

        @JavascriptInterface
        public void setGDTRewardVideoAdId(String adId) {
            Log.d(TAG,"setGDTRewardVideoAdId");
        }

        @JavascriptInterface
        public void setBannerAdId(String adId) {
            Log.d(TAG,"setBannerAdId");
            activity.reloadBannerAd();
        }

        @JavascriptInterface
        public void startRewardVideo() {
            Log.d(TAG,"startRewardVideo");
            // Offline, the page only gets a network-error toast and no ad load starts.
            if(!NetworkUtil.isNetworkAvailable(activity)) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity,R.string.cmgame_sdk_net_error_text,Toast.LENGTH_SHORT).show();
                    }
                });
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // When TTAdUtil reports the ad SDK unavailable, FakeTTDelegateActivity is
                    // started and showPreloadedAds runs in its onFinish callback. Otherwise a
                    // ready reward video is shown, and if showRewardVideo returns false a new one
                    // is loaded instead.
                    if(!TTAdUtil.isAvailable()){
                        FakeTTDelegateActivity.start(activity, new FakeTTDelegateActivity.Callback() {
                            @Override
                            public void onFinish() {
                                activity.showPreloadedAds();
                            }
                        });
                    }else{
                        if(!activity.showRewardVideo()) {
                            activity.loadRewardVideoAd();
                        }
                    }
                }
            });
        }

        @JavascriptInterface
        public void Log(String info) {
            Log.d(TAG,"Log");
            Log.d(TAG,info);
        }

        @JavascriptInterface
        public void reportData(String bizId, String data){
            // An empty bizId or empty data sends nothing.
            if(bizId.isEmpty() || data.isEmpty()){
                return;
            }
            // The branches are tested in this order and the first substring match wins, so a bizId
            // containing two markers goes to the earlier branch. A bizId matching none is dropped
            // without a report.
            if(bizId.contains("_game_h5_wujin")){
                if(data!=null){
                    // Each field is added only when absent, checked mid-string with a leading "&"
                    // and at the very start. For example, "a=1" with the web view not loaded
                    // becomes
                    // "a=1&uptime2=<seconds>&network=<type>&game_ver=&sdk_ver=&game_type=<type>&x5=1".
                    if (!data.contains("&uptime2=") && !data.startsWith("uptime2=")) {
                        // uptime2 is the current wall-clock time in whole seconds.
                        String currentUptime = "&uptime2=" + (System.currentTimeMillis() / 1000);
                        data += currentUptime;
                    }
                    if (!data.contains("&network=") && !data.startsWith("network=")) {
                        String networkType = NetworkUtil.getNetworkType(AppContext.getContext());
                        data += "&network=" + networkType;
                    }

                    if (!data.contains("&game_ver=") && !data.startsWith("game_ver=")) {
                        // game_ver and sdk_ver are added as keys with empty values when missing.
                        data += "&game_ver=";
                    }
                    if (!data.contains("&sdk_ver=") && !data.startsWith("sdk_ver=")) {
                        data += "&sdk_ver=";
                    }
                    if (!data.contains("&game_type=") && !data.startsWith("game_type=")) {
                        data += "&game_type=";
                        data += activity.getGameType();
                    }
                    // The x5 flag is always appended, even when data already carries one.
                    data += getX5Param();
                    new GameH5Report().report(data);
                }
            }else if(bizId.contains("_gametime")){
                if(data!=null){
                    // Game-time data only gains network and an empty game_ver before the x5 flag.
                    if (!data.contains("&network=") && !data.startsWith("network=")) {
                        String networkType = NetworkUtil.getNetworkType(AppContext.getContext());
                        data += "&network=" + networkType;
                    }
                    if (!data.contains("&game_ver=") && !data.startsWith("game_ver=")) {
                        data += "&game_ver=";
                    }
                    data += getX5Param();
                    new GameTimeReport().report(data);
                }
            }else if(bizId.contains("_business_h5game_errmsg")){
                if(data!=null){
                    // Error messages gain uptime2 and network but no x5 flag.
                    if (!data.contains("&uptime2=") && !data.startsWith("uptime2=")) {
                        String currentUptime = "&uptime2=" + (System.currentTimeMillis() / 1000);
                        data += currentUptime;
                    }
                    if (!data.contains("&network=") && !data.startsWith("network=")) {
                        String networkType = NetworkUtil.getNetworkType(AppContext.getContext());
                        data += "&network=" + networkType;
                    }
                    new H5GameErrorReport().report(data);
                }
            }else if(bizId.contains("_tbs_info_report")){
                if(data!=null){
                    // The version and package stay 0 and empty unless the activity reports its web
                    // view loaded.
                    int tbsVersion = 0;
                    String tbsPackageName = "";
                    if(activity.isWebViewLoaded()){
                        tbsVersion = TbsInfo.version;
                        tbsPackageName = TbsInfo.packageName;
                    }
                    // These three fields are appended unconditionally, unlike the checked fields
                    // in the other branches.
                    data += "&version=1";
                    data += "&tbs_version=" + tbsVersion;
                    data += "&tbs_package=" + tbsPackageName;
                    new TbsInfoReport().report(data);
                }
            }else if(bizId.contains("_gameload")){

                if(data!=null){
                    // scene=0 is appended without checking for an existing scene field.
                    data += "&scene=0";
                    data += getX5Param();
                    GameLoadReport.report(data);
                }
            }
        }

        private String getX5Param(){
            int x5Status = 1;
            // Gives "&x5=2" when the activity reports its web view loaded, and "&x5=1" otherwise.
            if(activity.isWebViewLoaded()){
                x5Status = 2;
            }
            return "&x5="+x5Status;
        }

        @JavascriptInterface
        public boolean hasTTAd() {
            Log.d(TAG,"JavascriptInterface hasTTAd");
            return activity.hasRewardVideo();
        }

        @JavascriptInterface
        public boolean hasNeededPermissions() {
            Log.d(TAG,"hasNeededPermissions");
            // Below M, permissions are granted at install time, so this reports event 1 and
            // returns true without checking.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                new EventReport().report(activity.getGameName(), "", "", (byte) 1);
                return true;
            }
            boolean hasPhoneStatePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED;
            boolean hasWriteStorePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED;
            Log.d(TAG,"JavascriptInterface hasNeededPermissions hasPhoneStatePermission: " + hasPhoneStatePermission + " hasWriteStorePermission: " + hasWriteStorePermission);
            // Both READ_PHONE_STATE and WRITE_EXTERNAL_STORAGE must be granted. If either is
            // missing, event 2 is reported.
            if (hasPhoneStatePermission && hasWriteStorePermission) {
                return true;
            }
            new EventReport().report(activity.getGameName(), "", "", (byte) 2);
            return false;
        }

        @JavascriptInterface
        public void showBanner() {
            Log.d(TAG,"showBanner");
            activity.showBannerAd();

        }

        @JavascriptInterface
        public void hideBanner() {
            Log.d(TAG,"hideBanner");
            activity.hideBannerAd();
        }
    }
}
