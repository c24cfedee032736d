/*
 * Wraps one private SharedPreferences file behind static getters and setters keyed by string, plus
 * a combined read and write of the six user fields. Every call looks the file up again through
 * prefs() or edit(), so nothing is cached and the store works as soon as the application context
 * exists. Reads fall back to the caller's default, and writes end in apply(), which updates memory
 * at once and writes to disk in the background.
 */
package com.fenneLin.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenneLin.app.AppConfig;

/**
 * The reader SDK's one preference store. com.fenneLin.config.ConfigPrefs and com.fenneLin.prefs.ConfigPrefs are
 * other names of it, so a key written under one name is read under the others. Before AppConfig.init there is no
 * context: reads give the defaults and writes are dropped.
 */
public class ConfigPrefs {
	private static final String NAME = "ym_config";

	/**
	 * Protected so the alias classes can extend it; every member is static, so no instance is
	 * needed.
	 */
	protected ConfigPrefs() {
	}

	private static SharedPreferences prefs() {
		Context context = AppConfig.getApplicationContext();
		return context == null ? null : context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	private static SharedPreferences.Editor edit() {
		SharedPreferences p = prefs();
		return p == null ? null : p.edit();
	}

	/**
	 * Builds a new snapshot on every call; with nothing stored, or before init, the result is user
	 * 0 with null strings and not logged in.
	 */
	public static UserInfo getUser() {
		SharedPreferences p = prefs();
		if (p == null) {
			return new UserInfo(0, null, null, null, null, false);
		}
		return new UserInfo(p.getLong("user_id", 0), p.getString("user_nick", null), p.getString("user_avatar", null),
				p.getString("user_token", null), p.getString("user_phone", null), p.getBoolean("user_login", false));
	}

	public static void SaveUserInfo(long userId, String nickName, String avatar, String token, String phone, boolean login) {
		SharedPreferences.Editor e = edit();
		if (e == null) return;
		// All six fields go through one editor and one apply, so they are saved together.
		e.putLong("user_id", userId).putString("user_nick", nickName).putString("user_avatar", avatar)
				.putString("user_token", token).putString("user_phone", phone).putBoolean("user_login", login).apply();
	}

	/**
	 * As with SharedPreferences, reading a key that was stored under another type throws
	 * ClassCastException instead of returning def.
	 */
	public static boolean GetBoolean(String key, boolean def) {
		SharedPreferences p = prefs();
		return p == null ? def : p.getBoolean(key, def);
	}

	public static int GetInt(String key, int def) {
		SharedPreferences p = prefs();
		return p == null ? def : p.getInt(key, def);
	}

	public static long GetLong(String key, long def) {
		SharedPreferences p = prefs();
		return p == null ? def : p.getLong(key, def);
	}

	public static float GetFloat(String key, float def) {
		SharedPreferences p = prefs();
		return p == null ? def : p.getFloat(key, def);
	}

	public static String GetString(String key, String def) {
		SharedPreferences p = prefs();
		return p == null ? def : p.getString(key, def);
	}

	public static void PutBoolean(String key, boolean value) {
		SharedPreferences.Editor e = edit();
		if (e != null) e.putBoolean(key, value).apply();
	}

	public static void PutInt(String key, int value) {
		SharedPreferences.Editor e = edit();
		if (e != null) e.putInt(key, value).apply();
	}

	public static void PutLong(String key, long value) {
		SharedPreferences.Editor e = edit();
		if (e != null) e.putLong(key, value).apply();
	}

	public static void PutFloat(String key, float value) {
		SharedPreferences.Editor e = edit();
		if (e != null) e.putFloat(key, value).apply();
	}

	public static void PutString(String key, String value) {
		SharedPreferences.Editor e = edit();
		if (e != null) e.putString(key, value).apply();
	}

	/**
	 * Removals are batched into one apply; with no keys it applies an empty edit, and keys that
	 * are not present are ignored.
	 */
	public static void clearConfig(String... keys) {
		SharedPreferences.Editor e = edit();
		if (e == null) return;
		for (String key : keys) {
			e.remove(key);
		}
		e.apply();
	}
}
