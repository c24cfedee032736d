/*
 * Keeps one lazily created instance. On each checkVersion call it compares the installed version
 * code with the saved one, and records whether this is a first install, whether the version
 * changed and what the previous version was. The fields are set before checkVersion returns, while
 * the new codes are written on a separate thread. The getters report only what the last
 * checkVersion found, so before the first call they return 0 and false.
 */
package com.lorvaria.cleaner.version;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorvaria.cleaner.utils.AppInfoUtils;

public class VersionManager
{
	private static VersionManager instance;

	// 应用全局上下文
	private Context appContext;
	// 是否首次安装
	private boolean firstInstall;
	// 版本是否发生了变化
	private boolean versionChanged;
	// 当前版本
	private int curVerCode;
	// 上次版本
	private int lastVerCode;


	private VersionManager(Context context)
	{
		// Keeps the application context rather than the one passed in, so the singleton does not
		// hold on to an Activity.
		this.appContext = context.getApplicationContext();
	}

	public static VersionManager getInstance(Context context)
	{
		if (instance == null)
		{
			synchronized (VersionManager.class)
			{
				if (instance == null)
				{
					instance = new VersionManager(context);
				}
			}
		}

		return instance;
	}

	/**
	 * 检查版本
	 */
	public void checkVersion()
	{
		if (appContext == null)
		{
			return;
		}

		// 获取当前版本
		curVerCode = AppInfoUtils.getVersionCode(appContext, appContext.getPackageName());

		// 应用共享参数
		SharedPreferences sp = appContext.getSharedPreferences(VersionConstants.Keys.PREF_NAME, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = sp.edit();
		int savedCurVerCode = sp.getInt(VersionConstants.Keys.KEY_CUR_VER_CODE, -1);
		int savedLastVerCode = sp.getInt(VersionConstants.Keys.KEY_LAST_VER_CODE, -1);
		Runnable runnable = null;

		// 如果保存的当前版本值为-1，表示首次安装
		if (savedCurVerCode == -1)
		{
			firstInstall = true;
			versionChanged = true;
			// KEY_LAST_VER_CODE is written only together with KEY_CUR_VER_CODE, so with no current
			// code saved this is normally the -1 default.
			lastVerCode = savedLastVerCode;	// 保存的上次版本值

			runnable = new Runnable()
			{
				@Override
				public void run()
				{
					editor.putInt(VersionConstants.Keys.KEY_CUR_VER_CODE, curVerCode);
					editor.commit();
				}
			};
		}
		else
		{
			// 如果当前版本与保持的版本一致，则表示本次启动与上次运行在同一版本
			if (curVerCode == savedCurVerCode)
			{
				firstInstall = false;
				versionChanged = false;
				lastVerCode = savedLastVerCode;
			}
			else
			{
				firstInstall = false;
				versionChanged = true;
				// Example: a saved code of 105 and an installed code of 110 give versionChanged
				// true and lastVerCode 105. The thread then stores 110 as current and 105 as last.
				lastVerCode = savedCurVerCode;

				runnable = new Runnable()
				{
					@Override
					public void run()
					{
						editor.putInt(VersionConstants.Keys.KEY_CUR_VER_CODE, curVerCode);
						editor.putInt(VersionConstants.Keys.KEY_LAST_VER_CODE, lastVerCode);
						editor.commit();
					}
				};
			}
		}

		if (runnable != null)
		{
			// commit writes synchronously, so it runs on a new thread to keep the caller from
			// waiting. The getters do not depend on this write.
			new Thread(runnable).start();
		}
	}

	/**
	 * 返回 当前版本号
	 *
	 * @return
	 */
	public int getCurVerCode()
	{
		return curVerCode;
	}

	/**
	 * 返回 上个版本号
	 *
	 * @return
	 */
	public int getLastVerCode()
	{
		return lastVerCode;
	}

	/**
	 * 返回 是否第一次安装
	 *
	 * @return
	 */
	public boolean isFirstInstall()
	{
		return firstInstall;
	}

	/**
	 * 返回 版本是否发生了变化
	 *
	 * @return
	 */
	public boolean isVersionChanged()
	{
		return versionChanged;
	}
}
