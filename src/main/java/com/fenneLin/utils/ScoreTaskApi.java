/*
 * Wraps the reward-task server calls of a reading app: listing coin tasks, reporting reading
 * progress, claiming rewards, loading setup switches, querying task status and balance, and
 * linking or creating the user account. Each method builds a URL or form map from the stored user
 * id, AppConfig.productId and ConfigPrefs values, sets custom headers, and hands the request to
 * HttpManager. Responses come back in an HttpCallback that parses the JSON envelope, where "code"
 * 0 means success and "data" carries the payload. Most results are written into ConfigPrefs or
 * AppConfig rather than returned, so other methods here read what earlier calls stored, such as
 * "coinmode", the tip texts and the user id. Results that are returned go through DataCallback.
 */
package com.fenneLin.utils;

import android.text.TextUtils;
import android.text.format.DateUtils;

import com.fenneLin.config.AppConfig;
import com.fenneLin.http.HttpCallback;
import com.fenneLin.http.HttpManager;
import com.fenneLin.http.HttpRequest;
import com.fenneLin.model.TaskInfo;
import com.fenneLin.storage.ConfigPrefs;
import com.fenneLin.views.YmConfig;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScoreTaskApi {
	
	/**
	 * Result hook shared by every request here. requestId is the HttpCallback's id, or -1 when
	 * GetImeiUser answers without a request. code is 0 or the server's code on success and -1 on
	 * failure, and other carries extra fields in a fixed order per method. The boolean return is
	 * never read by this class.
	 */
	public static interface DataCallback {
		public boolean OnNewDataArrived(int requestId, int code, Object data, Object... other);
	}
	
	/**
	 * Fetches the task list and keeps at most one task in AppConfig.taskInfo. The callback always
	 * gets code 0 and null data, whatever the outcome, so callers must read AppConfig.taskInfo
	 * themselves.
	 */
	public static void GetTaskList(DataCallback callback) {
		long now = System.currentTimeMillis();
		long userid = ConfigPrefs.getUser().getUserId();
		// Time since install, in milliseconds. When "app_install_time" was never stored, the
		// default is now, so doi is 0.
		long doi = now - ConfigPrefs.GetLong("app_install_time", now);
		String product = AppConfig.productId;
		// doi is sent in whole days by integer division: 36 hours is 129600000 / 86400000 = 1.
		HttpRequest request = new HttpRequest(new StringBuilder("http://www.adtasks.example/rpads/score_task/list?userId=")
			.append(userid)
			.append("&product=").append(product)
			.append("&doi=").append(doi/DateUtils.DAY_IN_MILLIS)
			.append("&adshow=").append(ConfigPrefs.GetLong("ad_show_count", 0))
			.append("&adclick=").append(ConfigPrefs.GetLong("ad_click_count", 0))
			.toString(), new HttpCallback() {
				@Override
				public void onComplete(int requestId, int code, Object data, Object other) {
					if (code==200) {
						try {
							JSONObject json = new JSONObject(data.toString());
							if (json.optInt("code", -1) == 0) {
								// A missing "data" object throws a NullPointerException here,
								// which the outer catch swallows, leaving AppConfig.taskInfo as it
								// was.
								JSONArray jsonArray = json.optJSONObject("data").optJSONArray("tasks");
								if (jsonArray!=null && jsonArray.length() > 0) {
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject item = jsonArray.getJSONObject(i);
										int skipType = item.optInt("skipType", 0);
										// Only tasks with skipType 1 are considered. Missing
										// adClickDeep and adDuration default to 2 and 30.
										if (skipType == 1) {
											TaskInfo info = new TaskInfo();
											info.setSkipType(skipType);
											info.setId(item.optLong("id", 0));
											info.setAdClickDeep(item.optInt("adClickDeep", 2));
											info.setAdDuration(item.optInt("adDuration", 30));
											info.setCoinRewardCount(item.optInt("coinRewardCount", 0));
											info.setTaskCount(item.optInt("taskCount", 0));
											// The first qualifying task with a positive reward and
											// task count wins, and the loop stops. If none
											// qualifies, AppConfig.taskInfo keeps its earlier
											// value.
											if (info.getCoinRewardCount() > 0 && info.getTaskCount() > 0) {
												AppConfig.taskInfo = info;
												break;
											}
										}
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (callback!=null) {
						try {
							// Runs on every completion, including non-200 codes and parse
							// failures. Exceptions thrown by the caller's callback are dropped.
							callback.OnNewDataArrived(requestId, 0, null);
						} catch (Throwable e) {
						}
					}
				}
				
				@Override
				public void onUpdate(int requestId, int code, int progress, Object other) {
					
				}
		});
		request.setCustomHeader();
		HttpManager.Instance().doMutiAsyncRequest(request);
	}
	/**
	 * Claims a task-centre award for taskId, with cs and st appended to the query unencoded. The
	 * callback fires only when the HTTP code is 200 and the body code is 0, passing data.msg.
	 * Every other outcome produces no callback.
	 */
	public static void PostBeginAwardTask(final DataCallback callback, String cs, String st, long taskId) {
		long userId = ConfigPrefs.getUser().getUserId();
		String url = new StringBuilder("http://www.adtasks.example/rpads/score/taskCenterAward?")
			.append("userId=").append(userId)
			.append("&taskId=").append(taskId)
			.append("&cs=").append(cs)
			.append("&st=").append(st)
			.append("&imei=").append(DeviceUtils.GetImei())
			.append("&productId=").append(AppConfig.productId)
			.toString();
		HttpRequest request = new HttpRequest(url, new HttpCallback() {
			@Override
			public void onComplete(int requestId, int code, Object data, Object other) {
				if (code==200) {
					try {
						JSONObject json = new JSONObject(data.toString());
						if (json.optInt("code", -1) == 0) {
							JSONObject dt = json.getJSONObject("data");
							String msg = dt.optString("msg");
							if (callback!=null) {
								callback.OnNewDataArrived(requestId, 0, msg);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onUpdate(int requestId, int code, int progress, Object other) {
				
			}
		});
		request.setCustomHeader();
		HttpManager.Instance().doMutiAsyncRequest(request);
	}
	/**
	 * Posts a chapter reward claim and reports the result. On success the callback's other array
	 * holds, in order: preTask, isRewardOpened, score, updateStatus, filterAdSource and third_msg.
	 * Any failure gives code -1 with null data.
	 */
	public static void PostBeginAward(final DataCallback callback, String bookId, int chapterId, String cs, String st, int projectId, String taskClickCount, String taskDuration, String bookName
			, int bookType, int bookChannel, String doTask, String adSource) {
		HttpRequest request = new HttpRequest(-1, "http://www.adtasks.example/rpads/score/award", HttpRequest.HttpMethod.METHOD_POST, new HttpCallback() {
			
			@Override
			public void onUpdate(int requestId, int code, int progress, Object other) {
				
			}
			
			@Override
			public void onComplete(int requestId, int code, Object data, Object other) {
				// With a null callback the response is never parsed, so the ConfigPrefs updates
				// below happen only when a callback is supplied.
				if (callback==null) return;
				try {
					if (code==200) {
						if (StringUtils.isNotBlank((String)data)) {
							try {
								JSONObject json = new JSONObject((String)data);
								JSONObject dt = json.getJSONObject("data");
								// ret is the server's own code and is passed through as is, so
								// callers can receive a nonzero code together with the parsed
								// fields.
								int ret = json.optInt("code", -1);
								String msg = dt.optString("msg");
								String score = dt.optString("score");
								
								// Kept in its own try so a malformed extra-reward block doesn't
								// stop the tips and callback below. The time is stored so readers
								// can tell how old the count is.
								try {
									if (dt.has("extra_reward_opportunity")) {
										JSONObject extraRewardObj = dt.optJSONObject("extra_reward_opportunity");
										if (extraRewardObj != null) {
											ConfigPrefs.PutInt("extra_reward_count", extraRewardObj.optInt("extra_reward_count"));
											ConfigPrefs.PutString("extra_reward_tips", extraRewardObj.optString("tip"));
											ConfigPrefs.PutLong("extra_reward_time", System.currentTimeMillis());
										}
									}
								} catch (Exception e) {
								}
								
								int isRewardOpened = dt.optInt("isRewardOpend", 1);
								String preTask = dt.optString("preTask");
								// An empty string becomes null, so callers only need a null check.
								if(TextUtils.isEmpty(preTask)) preTask =  null;
								int updateStatus = dt.optInt("continueRead", 1);
								JSONArray filterAdSource = dt.optJSONArray("not_display_ad_source");
								//更新积分提示
								String task_tip_title = dt.optString("title");
								String task_tip_desc = dt.optString("desc");
								// Both texts must be non-blank before either is stored, so a
								// stored title always has its matching description.
								if (StringUtils.isNotBlank(task_tip_title) && StringUtils.isNotBlank(task_tip_desc)) {
									ConfigPrefs.PutString("task_tip_title", task_tip_title);
									ConfigPrefs.PutString("task_tip_desc", task_tip_desc);
								}
								//更新积分失败提示
								String task_fail_tip_title = dt.optString("fail_title");
								String task_fail_tip_desc = dt.optString("fail_desc");
								// Only the fail title is checked, so a blank fail_desc can
								// overwrite an earlier one.
								if (StringUtils.isNotBlank(task_fail_tip_title)) {
									ConfigPrefs.PutString("task_fail_tip_title", task_fail_tip_title);
									ConfigPrefs.PutString("task_fail_tip_desc", task_fail_tip_desc);
								}
								String thirdAppCoinReportMsg = dt.optString("third_msg");
								ConfigPrefs.PutInt("invite_extra_reward", dt.optInt("invite_extra_reward", 0));
								
								// If the callback itself throws here, the catch below falls
								// through to the -1 call. That makes a second callback invocation.
								callback.OnNewDataArrived(requestId, ret, msg, preTask, isRewardOpened, score, updateStatus, filterAdSource, thirdAppCoinReportMsg);
								return;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					// Reached for non-200 codes, blank bodies and JSON errors alike.
					callback.OnNewDataArrived(requestId, -1, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		Map<String, String> map = new HashMap<String, String>();
		String userId = ConfigPrefs.getUser().getUserId()+"";
		map.put("userId", userId);
		map.put("productId", AppConfig.productId);
		map.put("bookId", bookId);
		map.put("chapterId", String.valueOf(chapterId));
		map.put("cs", cs);
		map.put("st", st);
		String imei = DeviceUtils.GetImei();
		map.put("imei", imei);
		map.put("projectId", String.valueOf(projectId));
		map.put("bookName", bookName);
		map.put("bookType", String.valueOf(bookType));
		map.put("bookChannel", String.valueOf(bookChannel));
		int coinMode = ConfigPrefs.GetInt("coinmode", 0);
		// readType is the stored coin mode plus one, for example coinmode 0 sends "1".
		// GetSetupConfig stores coinmode.
		map.put("readType", String.valueOf(coinMode+1));
		// Optional fields are sent only when non-empty, so the server sees them as absent rather
		// than blank.
		if(!TextUtils.isEmpty(taskClickCount)){
			map.put("adClickCounts", taskClickCount);
		}
		if(!TextUtils.isEmpty(taskDuration)){
			map.put("adDurations", taskDuration);
		}
		if(!TextUtils.isEmpty(doTask)){
			map.put("doTask", doTask);
		}
		if(!TextUtils.isEmpty(adSource)){
			map.put("adSource", adSource);
		}
		try {
			request.setPostData(map);
			request.setCustomHeader();
			HttpManager.Instance().doMutiAsyncRequest(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Fire-and-forget notice that reading of a chapter began. With a null callback nothing
	 * observes the result, and setup failures are only printed.
	 */
	public static void PostBeginRead(String bookId, int chapterId) {
		HttpRequest request = new HttpRequest(-1, "http://www.adtasks.example/rpads/score/beginRead", HttpRequest.HttpMethod.METHOD_POST, null);
		Map<String, String> map = new HashMap<String, String>();
		String userId = ConfigPrefs.getUser().getUserId()+"";
		map.put("userId", userId);
		map.put("productId", AppConfig.productId+"");
		map.put("bookId", bookId);
		map.put("chapterId", chapterId + "");
		try {
			request.setPostData(map);
			request.setCustomHeader();
			HttpManager.Instance().doMutiAsyncRequest(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Loads the product setup switches and writes them into ConfigPrefs. The callback always gets
	 * code 0 with null data, so callers read the prefs afterwards.
	 */
	public static void GetSetupConfig(DataCallback callback) {
		String productId = AppConfig.productId;
		boolean isFilter = false;
		String city = "";
		try {
			long now = System.currentTimeMillis();
			// isFilter is true once the stored interval in days has passed since the last stored
			// response. With 7 days and a last response 3 days ago it is false. On first run both
			// defaults are 0, so it is true.
			isFilter = now-ConfigPrefs.GetLong("coin_task_filter_time", 0) >= ConfigPrefs.GetInt("coin_task_filter_interval", 0)*DateUtils.DAY_IN_MILLIS;
			long timeForLocalCity = ConfigPrefs.GetLong("local_city_time", 0);
			// The cached city is sent only if it was saved within the last day. Otherwise the
			// empty string is sent.
			if (now - timeForLocalCity <= DateUtils.DAY_IN_MILLIS) {
				city = ConfigPrefs.GetString("local_city", "");
			}
		} catch (Throwable e) {
		}
		
		city = URLEncoder.encode(city);
		HttpRequest request = new HttpRequest(-1, "http://api.bookreward.example/product_h5_setup/config?pid="+productId+"&isClient=1&isFilter="+(isFilter ? "1" : "0")+"&city="+city, 
			HttpRequest.HttpMethod.METHOD_GET, new HttpCallback() {
			
			@Override
			public void onUpdate(int requestId, int code, int progress, Object other) {
			}
			
			@Override
			public void onComplete(int requestId, int code, Object data, Object other) {
				// Defaults used when the response omits a field or fails to parse. They are still
				// written to prefs by the finally block below.
				int hascoin = -1, coinmode = 0, monitormode = 0;
				String clientH5Domian = null;
				int isTaskFilter = 1;
				String thirdAppCoinCallbackUrl = null;
				float secondJumpRate = 0.7f;
				int realPay = 1;
				boolean taskOnDlgWithContinueRead = false;
				int showAdPromptCount = 3;
				int taskFilterInterval = 7;
				if (code==200) {
					try {
						JSONObject json = new JSONObject(data.toString());
						hascoin = json.optInt("hascoin", -1);
						coinmode = json.optInt("coinMode", 0);
						monitormode = json.optInt("monitorMode", 0);
						clientH5Domian = json.optString("clientH5Domian");
						thirdAppCoinCallbackUrl = json.optString("thirdAppCoinCallbackUrl");
						secondJumpRate = (float) json.optDouble("secondJumpRate", 0.7f);
						isTaskFilter = json.optInt("isTaskFilter", 1);
						realPay = json.optInt("realPay", 1);
						
						String onlineParamObjStr = json.optString("onlineparam");
						if(StringUtils.isNotBlank(onlineParamObjStr)) {
							JSONObject onlineParam = new JSONObject(onlineParamObjStr);
							final int titlebartextcolor = onlineParam.optInt("titlebartextcolor", YmConfig.getTitleBarTextColor());
							final int titlebarbgcolor = onlineParam.optInt("titlebarbgcolor", YmConfig.getTitleBarBgColor());
							
							YmConfig.setTitleBarColors(titlebarbgcolor, titlebartextcolor);
							
							taskOnDlgWithContinueRead = onlineParam.optBoolean("taskOnDlgWithContinueRead", false);
							showAdPromptCount = onlineParam.optInt("showAdPromptCount",  3);
							taskFilterInterval = onlineParam.optInt("taskFilterInterval", 7);
						}
						// Changing the coin or monitor switches invalidates cached tips, task
						// status and continue-read state. For hascoin, only a positive value that
						// differs from the stored one counts as a change.
						if((hascoin > 0 && hascoin != ConfigPrefs.GetInt("hascoin", -1))
								|| coinmode != ConfigPrefs.GetInt("coinmode", 0)
								|| monitormode != ConfigPrefs.GetInt("monitormode", 0)){
							//切换开关重置
							ConfigPrefs.clearConfig("task_tip_title", "task_tip_desc", "task_fail_tip_title", "task_fail_tip_desc", "task_status", "task_status_time", "continue_read");
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						//更新开关配置
						ConfigPrefs.PutInt("hascoin", hascoin);
						ConfigPrefs.PutInt("coinmode", coinmode);
						ConfigPrefs.PutInt("monitormode", monitormode);
						
						if (StringUtils.isNotBlank(clientH5Domian)) {
							ConfigPrefs.PutString("putinurl", clientH5Domian);
						}
						ConfigPrefs.PutBoolean("thirdapp_coin_callback", StringUtils.isNotBlank(thirdAppCoinCallbackUrl));
						
						ConfigPrefs.PutBoolean("taskOnDlgWithContinueRead", taskOnDlgWithContinueRead);
		                ConfigPrefs.PutInt("show_ad_prompt_count", showAdPromptCount);
		                
		                ConfigPrefs.PutFloat("second_jump_rate", secondJumpRate);
		                // project_valid needs a positive hascoin and realPay 1. A failed parse
		                // leaves hascoin at -1, so it becomes false.
		                if(hascoin > 0){
		                	ConfigPrefs.PutBoolean("project_valid", realPay == 1);
		                }else {
		                	ConfigPrefs.PutBoolean("project_valid", false);
		                }
		                ConfigPrefs.PutBoolean("coin_task_filter", isTaskFilter==1);
		                // Stamped on every 200 response, so the next isFilter check measures from
		                // now against the interval stored alongside it.
		                ConfigPrefs.PutLong("coin_task_filter_time", System.currentTimeMillis());
		                ConfigPrefs.PutInt("coin_task_filter_interval", taskFilterInterval);
					}
				}
                
				try {
					if (callback!=null) {
						callback.OnNewDataArrived(requestId, 0, null);
					}
				} catch (Throwable e) {
				}
			}
		});
		request.setCustomHeader();
		HttpManager.Instance().doMutiAsyncRequest(request);
	}
	
	/**
	 * Refreshes the current coin-task state into ConfigPrefs and has no callback.
	 * "task_status_time" lets readers judge how fresh "task_status" is.
	 */
	public static void QueryTaskStatus() {
		String userId = ConfigPrefs.getUser().getUserId()+"";
    	String productId = AppConfig.productId + "";
    	String url = new StringBuilder("http://www.adtasks.example/rpads/book_coin/cur_task_status")
    		.append("?userId=").append(userId)
    		.append("&productId=").append(productId)
    		.toString();
    	HttpRequest request = new HttpRequest(-1, url, HttpRequest.HttpMethod.METHOD_GET, new HttpCallback() {
			
			@Override
			public void onUpdate(int requestId, int code, int progress, Object other) {
				
			}
			
			@Override
			public void onComplete(int requestId, int code, Object data, Object other) {
				if (code==200) {
					try {
						JSONObject json = new JSONObject((String)data);
						int ret = json.optInt("code", -1);
						if(ret == 0){
							JSONObject dt = json.optJSONObject("data");
							JSONObject taskStatus = dt.optJSONObject("task_status");
							// A missing task_status object or state field throws before anything
							// is stored, and the exception is only printed.
							ConfigPrefs.PutInt("task_status", taskStatus.getInt("state"));
							ConfigPrefs.PutLong("task_status_time", System.currentTimeMillis());
							//更新积分提示
							String task_tip_title = taskStatus.optString("title");
							String task_tip_desc = taskStatus.optString("desc");
							if (StringUtils.isNotBlank(task_tip_title) && StringUtils.isNotBlank(task_tip_desc)) {
								ConfigPrefs.PutString("task_tip_title", task_tip_title);
								ConfigPrefs.PutString("task_tip_desc", task_tip_desc);
							}
							ConfigPrefs.PutInt("invite_extra_reward", taskStatus.optInt("invite_extra_reward", 0));
							
							int continueRead = taskStatus.optInt("continueRead", 1);
							// Missing continueRead defaults to 1, matching the default
							// PostBeginAward uses for updateStatus.
							ConfigPrefs.PutInt("continue_read", continueRead);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
    	request.setCustomHeader();
		HttpManager.Instance().doMutiAsyncRequest(request);
	}
	/**
	 * Fetches the user's coin amount. The callback gets code 0 and the amount as an Integer on
	 * success, or -1 and 0 otherwise.
	 */
	public static void GetUserInfo(final DataCallback callback) {
		long userId = ConfigPrefs.getUser().getUserId();
		HttpRequest request = new HttpRequest("http://www.adtasks.example/rpads/book_coin/view?userId="+userId, new HttpCallback() {
			
			@Override
			public void onUpdate(int requestId, int code, int progress, Object other) {
				
			}
			
			@Override
			public void onComplete(int requestId, int code, Object data, Object other) {
				if (code == 200) {
					try {
						JSONObject json = new JSONObject((String)data);
						if (json.optInt("code", -1) == 0) {
							JSONObject dt = json.optJSONObject("data");
							int result = dt.optInt("amount");
							if(callback != null)
								callback.OnNewDataArrived(requestId, 0, result);
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				try {
					if(callback != null)
						callback.OnNewDataArrived(requestId, -1, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		request.setCustomHeader();
		HttpManager.Instance().doMutiAsyncRequest(request);
	}
	
	/**
	 * Like PostBeginAward but posted to the extra-ads award endpoint, without readType or
	 * adSource. On success the callback gets the server code, msg and third_msg, and leaves prefs
	 * alone.
	 */
	public static void PostBeginAward_v2(final DataCallback callback, String bookId, int chapterId, String cs, String st, int projectId, String taskClickCount, String taskDuration, String bookName
			, int bookType, int bookChannel, String doTask) {
		HttpRequest request = new HttpRequest(-1, "http://www.adtasks.example/rpads/score/extraAdsAward", HttpRequest.HttpMethod.METHOD_POST, new HttpCallback() {
			
			@Override
			public void onUpdate(int requestId, int code, int progress, Object other) {
				
			}
			
			@Override
			public void onComplete(int requestId, int code, Object data, Object other) {
				if (callback==null) return;
				try {
					if (code==200) {
						if (StringUtils.isNotBlank((String)data)) {
							try {
								JSONObject json = new JSONObject((String)data);
								JSONObject dt = json.getJSONObject("data");
								int ret = json.optInt("code", -1);
								String msg = dt.optString("msg");
								String thirdMsg = dt.optString("third_msg");
								int score = dt.optInt("score");
								
								callback.OnNewDataArrived(requestId, ret, msg, thirdMsg);
								return;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					callback.OnNewDataArrived(requestId, -1, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		Map<String, String> map = new HashMap<String, String>();
		String userId = ConfigPrefs.getUser().getUserId()+"";
		map.put("userId", userId);
		map.put("productId", AppConfig.productId);
		map.put("bookId", bookId);
		map.put("chapterId", String.valueOf(chapterId));
		map.put("cs", cs);
		map.put("st", st);
		String imei = DeviceUtils.GetImei();
		map.put("imei", imei);
		map.put("projectId", String.valueOf(projectId));
		map.put("bookName", bookName);
		map.put("bookType", String.valueOf(bookType));
		map.put("bookChannel", String.valueOf(bookChannel));
		if(!TextUtils.isEmpty(taskClickCount)){
			map.put("adClickCounts", taskClickCount);
		}
		if(!TextUtils.isEmpty(taskDuration)){
			map.put("adDurations", taskDuration);
		}
		if(!TextUtils.isEmpty(doTask)){
			map.put("doTask", doTask);
		}
				
		try {
			request.setPostData(map);
			request.setCustomHeader();
			HttpManager.Instance().doMutiAsyncRequest(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Links the host app's user id to the stored user id. thirdUserId is appended unencoded. The
	 * callback gets 0 when the body code is 0, and -1 otherwise.
	 */
	public static void bindSdkUser(String thirdUserId, final DataCallback callback){
		long userId = ConfigPrefs.getUser().getUserId();
		HttpRequest req = new HttpRequest("http://sso.bookreward.example/authc/bind_sdk_user?thirdAppUserId="+thirdUserId+"&imeiUserId="+userId, new HttpCallback() {
			
			@Override
			public void onUpdate(int requestId, int code, int progress, Object other) {
				
			}
			
			@Override
			public void onComplete(int requestId, int code, Object data, Object other) {
				try {
					if (code == 200) {
						JSONObject json = new JSONObject((String)data);
						if (json.optInt("code", -1) == 0) {
							try {
								if(callback != null)
									callback.OnNewDataArrived(requestId, 0, null);
							} catch (Exception e) {
								e.printStackTrace();
							}
							return;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					if(callback != null)
						callback.OnNewDataArrived(requestId, -1, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		req.setCustomHeader();
		HttpManager.Instance().doMutiAsyncRequest(req);
	}
	
	/**
	 * Logs the device user in as the host app's user (thirdAppUserId); on success ConfigPrefs holds the logged-in
	 * user. The callback gets code 0 on success, -1 otherwise.
	 */
	public static void LoginSdkUser(String thirdUserId, final DataCallback callback){
		// The current stored id is sent as imeiUserId. On success SaveUserInfo replaces it with
		// the user returned by the server.
		long userId = ConfigPrefs.getUser().getUserId();
		HttpRequest req = new HttpRequest("http://sso.bookreward.example/authc/login_sdk_user?thirdAppUserId="
				+ (thirdUserId == null ? "" : URLEncoder.encode(thirdUserId)) + "&imeiUserId=" + userId, new HttpCallback() {
			
			@Override
			public void onUpdate(int requestId, int code, int progress, Object other) {
				
			}
			
			@Override
			public void onComplete(int requestId, int code, Object data, Object other) {
				// ret turns to 0 only after the user is saved, so a parse or save failure still
				// reports -1.
				int ret = -1;
				try {
					if (code == 200) {
						JSONObject json = new JSONObject((String)data);
						if (json.optInt("code", -1) == 0) {
							JSONObject user = json.getJSONObject("data");
							ConfigPrefs.SaveUserInfo(user.optLong("user_id"), user.optString("nick_name", null),
									user.optString("avatar", null), user.optString("token", null), user.optString("phone", null), true);
							ret = 0;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					if(callback != null)
						callback.OnNewDataArrived(requestId, ret, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		req.setCustomHeader();
		HttpManager.Instance().doMutiAsyncRequest(req);
	}
	
	/**
	 * Makes sure a user id exists. If one is already stored, or the device id is blank, it answers
	 * at once with requestId -1 and code 0 or -1, without a request. Otherwise it asks the server
	 * for the id tied to the device.
	 */
	public static void GetImeiUser(final DataCallback callback){
		if(ConfigPrefs.getUser().getUserId() > 0){
			try {
				if(callback != null)
					callback.OnNewDataArrived(-1, 0, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
		String imei = DeviceUtils.GetImei();
		if(StringUtils.isBlank(imei)){
			try {
				if(callback != null)
					callback.OnNewDataArrived(-1, -1, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
		HttpRequest req = new HttpRequest(-1, "http://api.bookreward.example/user/get_imei_user", HttpRequest.HttpMethod.METHOD_GET, new HttpCallback() {
			
			@Override
			public void onUpdate(int requestId, int code, int progress, Object other) {
				
			}
			
			@Override
			public void onComplete(int requestId, int code, Object data, Object other) {
				if (code == 200) {
					try {
						JSONObject json = new JSONObject((String)data);
						if (json.optInt("code", -1) == 0) {
							long userId = json.getJSONObject("data").optLong("imei_user_id");
							// Checked again at response time, so a user saved while the request
							// was in flight, for example by LoginSdkUser, is not replaced.
							if(ConfigPrefs.getUser().getUserId() <= 0){
								if(userId > 0){
									// Only a positive id is saved. A zero or missing imei_user_id
									// still reports code 0 below without storing a user.
									ConfigPrefs.SaveUserInfo(userId, null, null, null, null, false);
								}
							}
							try {
								if(callback != null)
									callback.OnNewDataArrived(requestId, 0, null);
							} catch (Exception e) {
								e.printStackTrace();
							}
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				try {
					if(callback != null)
						callback.OnNewDataArrived(requestId, -1, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		req.setCustomHeader();
		HttpManager.Instance().doMutiAsyncRequest(req);
	}
}
