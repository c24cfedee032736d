/*
 * Static holder; version stays 0 and packageName "" until they are set.
 */
package com.cmcm.cmgame.activity;

/**
 * The X5 (TBS) core in use, filled by X5Helper.
 */
public class TbsInfo {
    public static int version;
    public static String packageName = "";
}
