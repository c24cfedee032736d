/*
 * Wraps the cleaner service endpoints as request builders. Each method joins ApiRequestHelper's
 * base URL with a fixed relative path, builds a JSON body and adds a CommonJsonRequest to the
 * inherited requestQueue, so the result reaches the caller's listener asynchronously. fetchIndex
 * nests url and imei under a "data" key, and callUrlCallBack sends a top-level "url".
 * fetchIndexSort sends a null body, and the other methods send an empty object.
 */
package com.lorvaria.cleaner.main;

import android.content.Context;

import com.lorvaria.cleaner.bean.NetworkHandleListener;
import com.lorvaria.cleaner.net.ApiRequestHelper;
import com.lorvaria.cleaner.net.BaseNetModel;
import com.lorvaria.cleaner.net.CommonJsonRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeApi extends BaseNetModel
{
    /**
     * Relative paths; each method appends one to ApiRequestHelper.getBaseUrl() at call time, so a
     * changed base URL applies to later calls.
     */
    private static final String receivePath = "tool-cleaner-service/api/receive";
    private static final String indexSortPath  = "tool-cleaner-service/api/indexSort";
    private static final String indexPath = "tool-cleaner-service/api/index";
    private static final String myInfoPath = "tool-cleaner-service/api/my/info";
    private static final String urlCallBackPath  = "tool-cleaner-service/api/urlCallBack";
    private static final String tabAuditStatusPath  = "tool-cleaner-service/api/tabAuditStatus";
    private static final String abTestPath  = "tool-cleaner-service/api/abTest";

    public HomeApi(Context context)
    {
        super(context);
    }

    public void fetchReceive(NetworkHandleListener listener) {
        String url = ApiRequestHelper.getBaseUrl() + receivePath;
        JSONObject params = new JSONObject();
        requestQueue.add(new CommonJsonRequest(url, params, listener));
    }

    public void fetchIndexSort(NetworkHandleListener listener){
        String url = ApiRequestHelper.getBaseUrl() + indexSortPath;
        // Sends a null body rather than the empty object that the other calls use.
        requestQueue.add(new CommonJsonRequest(url, null, listener));
    }

    /** 获取用户token */
    public void fetchIndex(String url, String imei, NetworkHandleListener listener)
    {
        String token_url = ApiRequestHelper.getBaseUrl() + indexPath;
        JSONObject jsonObject = new JSONObject();
        JSONObject params = new JSONObject();
        try {
            // A null url or imei becomes an empty string, so both keys are always present; e.g.
            // url null and imei "x" give {"data":{"url":"","imei":"x"}}.
            jsonObject.put("url", url == null ? "" :url);
            jsonObject.put("imei", imei == null ? "" :imei);
            params.put("data", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestQueue.add(new CommonJsonRequest(token_url, params, listener));
    }

    /** 获取用户信息 */
    public void fetchMyInfo(NetworkHandleListener listener) {
        String url = ApiRequestHelper.getBaseUrl() + myInfoPath;
        JSONObject params = new JSONObject();
        requestQueue.add(new CommonJsonRequest(url, params, listener));
    }

    /** 回调Api */
    public void callUrlCallBack(String urlStr, NetworkHandleListener listener) {
        String url = ApiRequestHelper.getBaseUrl() + urlCallBackPath;
        JSONObject params = new JSONObject();
        try {
            // urlStr is put as is; with org.json, a null value removes the key, so the body
            // becomes an empty object.
            params.put("url", urlStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestQueue.add(new CommonJsonRequest(url, params, listener));
    }

    /** 获取Tab审核状态 */
    public void fetchTabAuditStatus(NetworkHandleListener listener) {
        String url = ApiRequestHelper.getBaseUrl() + tabAuditStatusPath;
        JSONObject params = new JSONObject();
        requestQueue.add(new CommonJsonRequest(url, params, listener));
    }


    /** 获取AB测试配置 */
    public void fetchAbTest(NetworkHandleListener listener) {
        String url = ApiRequestHelper.getBaseUrl() + abTestPath;
        JSONObject params = new JSONObject();
        requestQueue.add(new CommonJsonRequest(url, params, listener));
    }

    @Override
    protected String getUrl()
    {
        // Overrides BaseNetModel's path hook; the request methods above build their URLs from the
        // constants, not from this value.
        return "api/user";
    }
}
