/*
 * Starts the reader SDK and opens its reader, bookshelf or custom-scheme pages. init sets up app
 * configuration and the ad optimizer, but only in the app's main process. Every open path first
 * waits for the setup config through a static flag and re-enters itself from the callback, then
 * sends the URL either to an external activity (custom schemes) or to the in-app web view
 * (http/https). Before the web view starts, openWebUrl may first fetch a device user and bind the
 * external user id, retrying itself after each async step. The instance also holds UI settings
 * (title bar colors, progress color, custom header view) for other code to read.
 */
package com.fenneLin.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.fenneLin.ads.AdOptimizerImpl;
import com.fenneLin.activityComm.SurveyWebView;
import com.fenneLin.app.AppConfig;
import com.fenneLin.prefs.ConfigPrefs;
import com.fenneLin.views.AdOptimizer;

import java.util.List;

public class ReaderLauncher {

	/**
	 * Makes sure openWebUrl asks for a device user at most once per openReader(url) call, so a
	 * failed request can't keep it retrying forever.
	 */
	private boolean imeiRequested = false;
	public void init(Context context, String pid, String pkg) {
		String procName = getCurrentProcessName(context);
		// Runs setup in the main process, whose name equals the package name, and also when the
		// name can't be found (null). Other processes of the same app skip it.
		if(StringUtils.isBlank(procName) || context.getApplicationContext().getPackageName().equalsIgnoreCase(procName)){
			try {
				AppConfig.init(context,pid, pkg);
				((AdOptimizerImpl)AdOptimizer.getsInstance()).optimize("");
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}
	/**
	 * Also stores the WeChat app id, which WXShareHelper needs before it can register its API.
	 */
	public void init(Context context, String pid, String pkg , String wxAppId) {
		init(context, pid, pkg);
		WXShareHelper.appId = wxAppId;
	}
	/**
	 * Finds this process's entry in the running-process list by matching its pid. Returns null if
	 * there is no match, if the list is null, or if an exception is thrown.
	 */
	private static String getCurrentProcessName(Context context) {
		try {
			int pid = android.os.Process.myPid();
			ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
			if(processes != null){
				for (ActivityManager.RunningAppProcessInfo process : processes) {
					if (process.pid == pid) {
						return process.processName;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	public void openReader(){
		// On the first call the flag is still false, so this only requests the setup config. The
		// callback calls openReader() again, and that second pass reads the put-in URL the config
		// may have stored.
		if(!setupConfigRequested){
			ScoreTaskApi.GetSetupConfig(new ScoreTaskApi.DataCallback() {
				@Override
				public boolean OnNewDataArrived(int requestId, int code,
						Object data, Object... other) {
					openReader();
					return true;
				}
			});
			setupConfigRequested = true;
			return ;
		}
		String putInUrl = ConfigPrefs.GetString("putinurl", null);
		openReader(StringUtils.isBlank(putInUrl)?"http://reader.example/":putInUrl);
	}
	/**
	 * Static, so it is shared by every instance: once any open method has requested the setup
	 * config, none of them request it again.
	 */
	public static boolean setupConfigRequested;
	public void openBookShelf(){
		if(!setupConfigRequested){
			ScoreTaskApi.GetSetupConfig(new ScoreTaskApi.DataCallback() {
				@Override
				public boolean OnNewDataArrived(int requestId, int code,
						Object data, Object... other) {
					openBookShelf();
					return true;
				}
			});
			setupConfigRequested = true;
			return ;
		}
		String putInUrl = ConfigPrefs.GetString("putinurl", null);
		Uri uri = Uri.parse(StringUtils.isBlank(putInUrl)?"http://reader.example/":putInUrl);
		StringBuilder recentUrl = new StringBuilder();
		recentUrl.append(uri.getScheme())
		.append("://");
		recentUrl.append(uri.getHost()).append("/app/recent");
		if(StringUtils.isNotBlank(uri.getQuery()) ){
			recentUrl.append("?").append(uri.getQuery());
		}
		openReader(recentUrl.toString());
	}
	public void openReader(String url){
		if(!setupConfigRequested){
			ScoreTaskApi.GetSetupConfig(new ScoreTaskApi.DataCallback() {
				@Override
				public boolean OnNewDataArrived(int requestId, int code,
						Object data, Object... other) {
					openReader(url);
					return true;
				}
			});
			setupConfigRequested = true;
			return ;
		}
		// Resets the once-only device-user request for each new navigation.
		imeiRequested = false;
		if(StringUtils.isNotBlank(url)){
			// These custom schemes open through an implicit VIEW intent. NEW_TASK is needed
			// because the intent starts from the application context, not from an activity.
			if(url.startsWith("yuemeng://") || url.startsWith(AppConfig.schemePrefix+".novel://")){
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					AppConfig.getApplicationContext().startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return ;
			}
			if(url.startsWith("http://") || url.startsWith("https://")){
				// Passes the outUserId stored now. If it is non-blank it gets bound before the
				// page opens.
				openWebUrl(outUserId, url);
				return ;
			}
		}
		// A blank URL, or one with any other scheme, ends up here and only shows a short toast.
		Toast.makeText(AppConfig.getApplicationContext(), "url地址非法", Toast.LENGTH_SHORT).show();
	}
	private void openWebUrl(String userId,final String url)
	{
		try {
			if(StringUtils.isBlank(url))
			{
				Toast.makeText(AppConfig.getApplicationContext(), "url不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			// without a logged-in user, fetch a device user first and retry once
			if(ConfigPrefs.getUser().getUserId()<=0 && !imeiRequested){
				ScoreTaskApi.GetImeiUser(new ScoreTaskApi.DataCallback() {
					@Override
					public boolean OnNewDataArrived(int requestId, int code,
							Object data, Object... other) {
						openWebUrl(userId,url);
						return true;
					}
				});
				imeiRequested = true;
				return ;
			}
			
			// After the user check, a non-blank external id is bound first. The callback retries
			// with a null id, so the second pass skips binding and goes on to launch the web view.
			if(StringUtils.isNotBlank(userId)){
				ScoreTaskApi.bindSdkUser(userId,new ScoreTaskApi.DataCallback() {
					@Override
					public boolean OnNewDataArrived(int requestId, int code, Object data,
							Object... other) {
						openWebUrl(null,url);
						return true;
					}
				});
				return ;
			}
			
			// Only reached when no async step is pending. NEW_TASK is needed because this starts
			// from the application context.
			Intent intent = new Intent(AppConfig.getApplicationContext(),SurveyWebView.class);
			intent.putExtra("url", url);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			AppConfig.getApplicationContext().startActivity(intent);
		} catch (Exception e) {
			Log.i("xxxxxxxxxxxxxxx", "openReader fail--3 !!!!", e);
			Toast.makeText(AppConfig.getApplicationContext(), "\u6253\u5f00\u4e66\u7c4d/\u4e66\u57ce\u5931\u8d25", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * ARGB color ints, read later by whichever screen draws the title bar. Both can be replaced
	 * through setTitleBarColors.
	 */
	private int titleBarTextColor = 0xffffffff;
	private int titleBarBgColor = 0xffffd700;
	public void setTitleBarColors(int background, int text){
		titleBarBgColor = background;
		titleBarTextColor = text;
	}
	public int getTitleBarTextColor() {
		return titleBarTextColor;
	}
	public int getTitleBarBgColor() {
		return titleBarBgColor;
	}
	private int webViewProgressColor = 0xffff8000;
	public void setWebViewProgressColor(int color){
		webViewProgressColor = color;
	}
	public int getWebViewProgressColor() {
		return webViewProgressColor;
	}

	/**
	 * Optional external user id. When it is set, each web open binds it through ScoreTaskApi
	 * before loading the page.
	 */
	private String outUserId = null;
	public void setOutUserId(String outUserId) {
		this.outUserId = outUserId;
	}
	public String getOutUserId() {
		return outUserId;
	}
	
	/**
	 * Sends any pending share report. WXShareHelper.reportParam only sends it if it was set less
	 * than 15 minutes ago.
	 */
	public void onWxShareSuccess(){
		WXShareHelper.reportParam();
	}
	
	private View customReadHeader = null;
	public void setCustomReadHeader(View customReadHeader) {
		this.customReadHeader = customReadHeader;
	}
	public View getCustomReadHeader() {
		return customReadHeader;
	}
}
