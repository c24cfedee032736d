/*
 * Stores the installed TBS core version from QbSdk and the host's package name in TbsInfo for
 * later reports.
 */
package com.cmcm.cmgame.activity;

import android.content.Context;

import com.tencent.smtt.sdk.QbSdk;

/**
 * X5 set-up on the old systems that use it: records the TBS core the page reports (RewardVideoJs).
 */
public class X5Helper {
    public static void setup(Context context) {
        TbsInfo.version = QbSdk.getTbsVersion(context);
        TbsInfo.packageName = context.getPackageName();
    }
}
