package com.cmcm.cmgame.activity;

/**
 * The X5 (TBS) core in use, filled by Activity5Helper.
 */
public class TbsInfo {
    public static int version;
    public static String packageName = "";
}
