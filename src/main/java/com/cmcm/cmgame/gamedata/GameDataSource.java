/*
 * Serves game data in two steps. local() answers at once from memory, then from preferences, then
 * from the bundled asset, and keeps the parsed result. refresh() starts one background thread that
 * downloads, saves the JSON to preferences and replaces the copy in memory. Then, on the main
 * thread, it fills AdManager and sends three local broadcasts. Callers of fetchGameAdInfo or
 * fetchGameAdState therefore get old data at once and learn of new data from the broadcasts;
 * lastData and fetching are guarded by the class lock.
 */
package com.cmcm.cmgame.gamedata;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cmcm.cmgame.GameInfoClassifyView;
import com.cmcm.cmgame.ad.data.AdManager;
import com.cmcm.cmgame.net.BaseResponse;
import com.cmcm.cmgame.utils.AppContext;
import com.cmcm.cmgame.utils.PrefsUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * The game list and categories: answers at once from what was last fetched (the bundled file before the
 * first fetch) and fetches from the game back end in the background; a fetch updates AdManager and sends
 * the update broadcasts the views listen to.
 */
public class GameDataSource {
    public static final String ACTION_GAME_INFO_UPDATE = "action_game_info_update";
    public static final String ACTION_CLASSIFY_TABS_UPDATE = "action_game_classify_tabs_info_update";
    static final String ASSET_NAME = "cmgame_sdk_game_data.json";
    /**
     * Preference key for the last fetched JSON, read before the asset.
     */
    static final String PREF_KEY = "game_data_json";
    private static final String TAG = "gamesdk_GameData";
    private static final Gson GSON = new Gson();

    /** The game data as the back end sends it. */
    static class GameData {
        /**
         * Gson maps these by field name; any of them is null if the JSON lacks it.
         */
        List<GameInfo> gameList;
        List<GameCategory> categories;
        List<AdGroupConfig.AdGroup> adGroups;
    }

    /**
     * Parsed data kept after the first read; null until a read or fetch succeeds.
     */
    private static GameData lastData;
    /**
     * True while a fetch thread runs, so at most one exists at a time.
     */
    private static boolean fetching;

    public static GameAdInfo fetchGameAdInfo() {
        GameData data = local();
        // Also starts a fetch, so asking for data refreshes it as well.
        refresh();
        // Null when nothing could be read; otherwise each list may still be null on its own.
        return data == null ? null : new GameAdInfo(data.gameList, data.adGroups);
    }

    public static GameAdState fetchGameAdState() {
        GameData data = local();
        refresh();
        return data == null ? null : new GameAdState(data.categories);
    }

    /** The last fetched data, else the bundled file. */
    private static synchronized GameData local() {
        if (lastData == null) {
            String json = PrefsUtil.getString(PREF_KEY, null);
            // Preferences win over the asset, so after one good fetch the bundled file is no
            // longer read.
            if (json == null) {
                json = readAsset();
            }
            try {
                // A parse failure is logged and lastData stays null, so the next call tries again.
                lastData = json == null ? null : GSON.fromJson(json, GameData.class);
            } catch (RuntimeException e) {
                Log.e(TAG, "bad game data", e);
            }
        }
        return lastData;
    }

    private static String readAsset() {
        Context context = AppContext.getContext();
        // Without a context the asset cannot be opened, and no data is returned.
        if (context == null) {
            return null;
        }
        try (InputStream in = context.getAssets().open(ASSET_NAME)) {
            return readAll(in);
        } catch (Exception e) {
            return null;
        }
    }

    /** Starts a fetch from the back end unless one runs. */
    public static void refresh() {
        synchronized (GameDataSource.class) {
            // Without a base URL nothing is fetched.
            if (fetching || TextUtils.isEmpty(AppContext.baseUrl)) {
                return;
            }
            // Set under the lock before the thread starts, so a second call in between returns
            // early.
            fetching = true;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    fetch();
                } finally {
                    // Cleared in finally, so even a thrown error allows the next refresh.
                    synchronized (GameDataSource.class) {
                        fetching = false;
                    }
                }
            }
        }, "cmgame-data").start();
    }

    private static void fetch() {
        HttpURLConnection connection = null;
        try {
            // The app id is URL-encoded; the base URL is used as it stands.
            URL url = new URL(AppContext.baseUrl + "/gamesdk/v1/games?app_id=" + URLEncoder.encode(AppContext.appId, "UTF-8"));
            connection = (HttpURLConnection) url.openConnection();
            // Ten-second limits, one for connecting and one for reading.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            String json = readAll(connection.getInputStream());
            BaseResponse<GameData> response = GSON.fromJson(json, new TypeToken<BaseResponse<GameData>>() {
            }.getType());
            // Any of these cases leaves the stored and cached data as they were.
            if (response == null || !response.isSuccess() || response.getData() == null || response.getData().gameList == null) {
                Log.w(TAG, "game list not fetched: " + json);
                return;
            }
            final GameData data = response.getData();
            // Saved before memory is updated, so the next process start reads the new data from
            // preferences.
            PrefsUtil.putString(PREF_KEY, GSON.toJson(data));
            synchronized (GameDataSource.class) {
                lastData = data;
            }
            // AdManager and the broadcasts are updated on the main thread after lastData, so
            // local() already returns the new data when receivers react.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    AdManager.setGameAdInfo(new GameAdInfo(data.gameList, data.adGroups));
                    AdManager.setGameAdState(new GameAdState(data.categories));
                    LocalBroadcastManager manager = LocalBroadcastManager.getInstance(AppContext.getContext());
                    manager.sendBroadcast(new Intent(ACTION_GAME_INFO_UPDATE));
                    manager.sendBroadcast(new Intent(ACTION_CLASSIFY_TABS_UPDATE));
                    manager.sendBroadcast(new Intent(GameInfoClassifyView.notifyChangeAction));
                }
            });
        } catch (Exception e) {
            Log.w(TAG, "game list fetch failed", e);
        } finally {
            if (connection != null) {
                // Disconnect runs on every path, failures included.
                connection.disconnect();
            }
        }
    }

    public static String readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        // read returns -1 at the end of the stream, which ends the loop; with an 8192-byte buffer
        // it does not return 0.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        // The bytes are decoded as UTF-8 only once complete, so a character split across reads
        // stays whole; the caller closes the stream.
        return out.toString("UTF-8");
    }
}
