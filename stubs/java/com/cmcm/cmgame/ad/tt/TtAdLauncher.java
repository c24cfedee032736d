/*
 * Stand-in for the game SDK's TT ad wrappers (com.cmcm.cmgame.ad.tt): they serve ads of the bytedance SDK,
 * which no registry serves (its stand-in is in stubs/java/com/bytedance). Plain fillers over that stand-in:
 * loads report success, a shown ad is the AD box. Only the members the game page calls.
 */
package com.cmcm.cmgame.ad.tt;

import android.content.Context;
import android.util.Log;

import com.cmcm.cmgame.activity.H5GameActivity;
import com.cmcm.cmgame.gamedata.GameInfo;
import com.cmcm.cmgame.report.bean.GameReportBean;

public class TtAdLauncher {
    /** Opens the game page (no ad before the game in the stand-in). */
    public static void show(Context context, GameInfo gameInfo, GameReportBean reportBean) {
        H5GameActivity.showWithGameInfo(context, gameInfo, reportBean);
    }

    /** The startup timer found a reward still pending: the stand-in's reward page always closes, so only logs. */
    public static void showRewardVideo(Context context) {
        Log.d("gamesdk_ttad", "reward video still pending");
    }
}
