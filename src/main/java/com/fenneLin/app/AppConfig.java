/*
 * Static configuration set by init: keeps the application context, copies the one id into both
 * partnerId and productId, and the package into schemePrefix. The fields are plain statics that
 * read as empty strings until init runs.
 */
package com.fenneLin.app;

import android.content.Context;

import com.fenneLin.bean.TaskInfo;
import com.fenneLin.storage.ConfigPrefs;

/**
 * The reader SDK's global configuration, set by ReaderLauncher.init. com.fenneLin.config.AppConfig is another
 * name of it. The product id given at init is both the partner id (signatures, withdraw) and the product id
 * (score-task requests).
 */
public class AppConfig {
	private static Context applicationContext;
	public static String partnerId = "";
	public static String productId = "";
	/** The prefix of the novel scheme, "<prefix>.novel://": the host package name. */
	public static String schemePrefix = "";
	/** The score task picked from the task list (ScoreTaskApi.GetTaskList), done in the ad page. */
	public static TaskInfo taskInfo;

	public static void init(Context context, String pid, String pkg) {
		applicationContext = context.getApplicationContext();
		partnerId = pid;
		productId = pid;
		schemePrefix = pkg;
		// Records the first init time only when nothing is stored yet, so later inits keep it; a
		// stored 0 counts as unset.
		if (ConfigPrefs.GetLong("app_install_time", 0) == 0) {
			ConfigPrefs.PutLong("app_install_time", System.currentTimeMillis());
		}
	}

	public static Context getApplicationContext() {
		return applicationContext;
	}
}
