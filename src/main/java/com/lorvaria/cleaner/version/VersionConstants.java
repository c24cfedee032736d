/*
 * Names the SharedPreferences file and the keys VersionManager uses for the current and previous
 * version codes.
 */
package com.lorvaria.cleaner.version;

public interface VersionConstants
{
	interface Keys
	{
		/** 共享参数文件名 */
		String PREF_NAME = "version";

		/** 键：当前版本号 */
		String KEY_CUR_VER_CODE = "version_cur_ver_code";

		/** 键：上次版本号 */
		String KEY_LAST_VER_CODE = "version_last_ver_code";
	}
}
