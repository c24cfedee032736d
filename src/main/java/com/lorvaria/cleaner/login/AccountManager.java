/*
 * Logs a user in through WeChat, switches to another account and logs out. Each action queues a
 * JSON request whose payload sits under a "data" key and reports the outcome to the Handler given
 * at construction, as a Message carrying one of the MSG_ codes. WeChat login runs in two steps.
 * loginWithWechat stores the full login payload in loginParams and first asks the server whether
 * the openid maps to several users. Only a single-user answer goes on to requestLogin, while a
 * several-user answer is handed to the Handler as MSG_SELECT_DEVICE. A successful login or switch
 * saves a token through UserPrefs, and a successful logout saves an empty one.
 */
package com.lorvaria.cleaner.login;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lorvaria.cleaner.bean.BaseNetBean;
import com.lorvaria.cleaner.bean.CheckManyUserDto;
import com.lorvaria.cleaner.bean.LoginResultBean;
import com.lorvaria.cleaner.bean.NetworkHandleListener;
import com.lorvaria.cleaner.net.ApiRequestHelper;
import com.lorvaria.cleaner.net.BaseRequestManager;
import com.lorvaria.cleaner.net.CommonJsonRequest;
import com.lorvaria.cleaner.utils.UserPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountManager extends BaseRequestManager
{

    private static final String LOGIN_PATH = "tool-cleaner-service/api/user/login";
    private static final String LOGOUT_PATH = "tool-cleaner-service/api/logOut";
    private static final String CHECK_MANY_USER_PATH = "tool-cleaner-service/api/user/checkManyUser";
    private static final String SELECT_USER_PATH = "tool-cleaner-service/api/user/selectUser";

    /**
     * These are the what codes posted to the Handler, a failure and a success code for each of
     * switch, login and logout. Failure messages carry the server text, or a fallback text, in
     * obj.
     */
    public static final int MSG_SWITCH_USER_FAILED = 1020;
    public static final int MSG_SWITCH_USER_SUCCESS = 1021;

    public static final int MSG_LOGIN_FAILED = 1022;
    public static final int MSG_LOGIN_SUCCESS = 1023;
    public static final int MSG_SELECT_DEVICE = 1024;

    public static final int MSG_LOGOUT_SUCCESS = 1025;
    public static final int MSG_LOGOUT_FAILED = 1026;

    /**
     * Receives every result Message, so results arrive on the thread whose Looper backs this
     * Handler.
     */
    private Handler handler;
    /**
     * Written by loginWithWechat and read later by requestLogin once the user check answers. A
     * newer loginWithWechat call replaces the payload that a pending check will log in with.
     */
    private JSONObject loginParams;

    public AccountManager(Context context, Handler handler)
    {
        super(context);
        this.handler = handler;
    }


    /**
     * 微信登录
     *
     * @param openId
     * @param unionId
     */
    public void loginWithWechat(String openId, String unionId, String headImgUrl, String nickname)
    {
        JSONObject data = new JSONObject();
        try
        {
            data.put("loginType", 1);
            data.put("wxAvatarUrl", headImgUrl);
            data.put("wxNickName", nickname);
            data.put("wxOpenid", openId);
            data.put("wxUnionid", unionId);
            // loginParams is filled before the check request is queued, so it is ready whenever
            // the check callback reaches requestLogin.
            loginParams = new JSONObject();
            loginParams.put("data", data);
            String checkUrl = ApiRequestHelper.getBaseUrl() + CHECK_MANY_USER_PATH;

            JSONObject params = new JSONObject();

            try
            {
                // The check sends only the openid. Avatar, nickname and unionid go only to the
                // later login request.
                JSONObject checkParams = new JSONObject();
                checkParams.put("wxOpenid", openId);
                params.put("data", checkParams);

                CommonJsonRequest request = new CommonJsonRequest(checkUrl, params, new NetworkHandleListener<CheckManyUserDto>()
                {
                    @Override
                    public void onSuccess(BaseNetBean baseNetBean)
                    {
                        // A rejected check fails the login like an error.
                        if (baseNetBean == null || !baseNetBean.isSuccess())
                        {
                            onError(baseNetBean == null ? null : baseNetBean.getMsg());
                            return;
                        }
                        CheckManyUserDto dto = (CheckManyUserDto) baseNetBean.getData();
                        // Any value other than 0 counts as several users. With 0 the stored
                        // payload is posted at once. Otherwise no login request is sent here, and
                        // the Handler gets the user list with the nickname and openid to choose
                        // from.
                        if (dto.getIsManyUser() == 0)
                        {
                            //不显示选择设备
                            requestLogin();
                        } else
                        {
                            SelectDeviceBean deviceBean = new SelectDeviceBean(dto.getUserMessageDtos(), nickname, openId);
                            Message message = new Message();
                            message.obj = deviceBean;
                            message.what = MSG_SELECT_DEVICE;
                            handler.sendMessage(message);
                        }
                    }

                    @Override
                    public void onError(String msg)
                    {
                        Message message = new Message();
                        message.what = MSG_LOGIN_FAILED;
                        // A null or empty server message is replaced by the fallback text, so obj
                        // is never empty.
                        message.obj = TextUtils.isEmpty(msg) ? "出错了，请稍后再试" : msg;
                        handler.sendMessage(message);
                    }
                });
                // requestQueue is inherited from BaseRequestManager, and the listener callbacks
                // run when the queue delivers the response.
                requestQueue.add(request);
            } catch (Exception e)
            {
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 请求登录
     */
    private void requestLogin()
    {

        // Sends the payload built by loginWithWechat. It is reached only from the single-user
        // branch of the check callback.
        String url = ApiRequestHelper.getBaseUrl() + LOGIN_PATH;
        CommonJsonRequest request = new CommonJsonRequest(url, loginParams, new NetworkHandleListener<LoginResultBean>()
        {
            @Override
            public void onSuccess(BaseNetBean baseNetBean)
            {
                // A rejected login fails like an error. The token is saved before MSG_LOGIN_SUCCESS
                // is posted, so a handler reacting to success can already read it.
                if (baseNetBean == null || !baseNetBean.isSuccess())
                {
                    onError(baseNetBean == null ? null : baseNetBean.getMsg());
                    return;
                }
                LoginResultBean result = (LoginResultBean) baseNetBean.getData();
                UserPrefs.setToken(result.getToken());
                Message message = new Message();
                message.what = MSG_LOGIN_SUCCESS;
                handler.sendMessage(message);
            }

            @Override
            public void onError(String msg)
            {
                Message message = new Message();
                message.what = MSG_LOGIN_FAILED;
                message.obj = TextUtils.isEmpty(msg) ? "出错了，请稍后再试" : msg;
                handler.sendMessage(message);
            }
        });
        requestQueue.add(request);
    }

    /**
     * 切换登录
     *
     * @param changeToken
     * @param openId
     */
    public void switchUser(final String changeToken, String openId)
    {
        // Sends the chosen account's changeToken with the openid. changeToken is final because the
        // success callback saves it as the new token.
        String url = ApiRequestHelper.getBaseUrl() + SELECT_USER_PATH;
        JSONObject params = new JSONObject();
        try
        {
            JSONObject data = new JSONObject();
            data.put("changeToken", changeToken);
            data.put("wxOpenid", openId);
            params.put("data", data);
            // onSuccess can still carry a rejected switch: the token changes only when the bean
            // reports isSuccess, else the switch fails.
            CommonJsonRequest request = new CommonJsonRequest(url, params, new NetworkHandleListener()
            {
                @Override
                public void onSuccess(BaseNetBean baseNetBean)
                {
                    if (baseNetBean == null || !baseNetBean.isSuccess())
                    {
                        onError(baseNetBean == null ? null : baseNetBean.getMsg());
                        return;
                    }
                    // The token saved is the changeToken that was sent, not a value read from the
                    // response.
                    UserPrefs.setToken(changeToken);
                    Message message = new Message();
                    message.what = MSG_SWITCH_USER_SUCCESS;
                    handler.sendMessage(message);
                }

                @Override
                public void onError(String msg)
                {
                    Message message = new Message();
                    message.what = MSG_SWITCH_USER_FAILED;
                    message.obj = TextUtils.isEmpty(msg) ? "出错了，请稍后再试" : msg;
                    handler.sendMessage(message);
                }
            });
            requestQueue.add(request);
        } catch (Exception e)
        {
        }
    }

    /**
     * 登出
     */
    public void logOut()
    {
        // The request body is an empty JSON object with no fields of its own.
        String url = ApiRequestHelper.getBaseUrl() + LOGOUT_PATH;
        JSONObject params = new JSONObject();
        CommonJsonRequest request = new CommonJsonRequest(url, params, new NetworkHandleListener()
        {
            @Override
            public void onSuccess(BaseNetBean baseNetBean)
            {
                // A null bean and a rejected bean both post MSG_LOGOUT_FAILED. Only an accepted
                // bean clears the token.
                if (baseNetBean != null)
                {
                    if (baseNetBean.isSuccess())
                    {
                        // An empty string, not null, is stored as the token before
                        // MSG_LOGOUT_SUCCESS is posted.
                        UserPrefs.setToken("");
                        Message message = new Message();
                        message.what = MSG_LOGOUT_SUCCESS;
                        handler.sendMessage(message);
                    } else
                    {
                        Message message = new Message();
                        message.what = MSG_LOGOUT_FAILED;
                        message.obj = TextUtils.isEmpty(baseNetBean.getMsg()) ? "出错了，请稍后再试" : baseNetBean.getMsg();
                        handler.sendMessage(message);
                    }
                } else
                {
                    Message message = new Message();
                    message.what = MSG_LOGOUT_FAILED;
                    message.obj = "出错了，请稍后再试";
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onError(String msg)
            {
                Message message = new Message();
                message.what = MSG_LOGOUT_FAILED;
                message.obj = TextUtils.isEmpty(msg) ? "出错了，请稍后再试" : msg;
                handler.sendMessage(message);
            }
        });
        requestQueue.add(request);
    }

    @Override
    protected String getUrl()
    {
        // The request methods in this class build their full URL from
        // ApiRequestHelper.getBaseUrl() and their own path constant, not from this value.
        return "api/user";
    }
}
