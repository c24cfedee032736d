/*
 * Once the request is added to a Volley queue, Volley calls getHeaders and getBody to send the
 * POST. It then calls parseNetworkResponse on its worker thread to turn the bytes into a bean, and
 * finally deliverResponse or the error listener to reach the NetworkHandleListener. The bean's
 * data type is found by reflection on the listener's class, so only a listener class that states
 * its type argument gets a typed data field.
 */
package com.lorvaria.cleaner.net;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvaria.cleaner.bean.BaseNetBean;
import com.lorvaria.cleaner.bean.NetworkHandleListener;
import com.lorvaria.cleaner.main.CleanerApplication;
import com.lorvaria.cleaner.utils.AppInfoUtils;
import com.lorvaria.cleaner.utils.DeviceUtils;
import com.lorvaria.cleaner.utils.UserPrefs;

import org.json.JSONObject;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A JSON POST to the back end (a null body sends none) whose answer {"code","msg","data"} is parsed
 * into BaseNetBean&lt;T&gt;, T taken from the listener's type argument. Every parsed answer goes to
 * onSuccess (the caller checks isSuccess); network and parse failures go to onError.
 */
public class CommonJsonRequest extends Request<BaseNetBean> {
    /**
     * One Gson serves every request; a Gson instance can be shared across threads.
     */
    private static final Gson GSON = new Gson();
    private final JSONObject body;
    private final NetworkHandleListener listener;

    public CommonJsonRequest(String url, JSONObject body, final NetworkHandleListener listener) {
        // Builds the failure text from the error's message, else the HTTP status, else the error's
        // toString. Example: a 500 with no message gives "HTTP 500", and an error with neither a
        // message nor a response gives the error class's name.
        super(Method.POST, url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    String msg = error.getMessage();
                    if (msg == null && error.networkResponse != null) {
                        msg = "HTTP " + error.networkResponse.statusCode;
                    }
                    listener.onError(msg == null ? error.toString() : msg);
                }
            }
        });
        this.body = body;
        this.listener = listener;
        setShouldCache(false);
        // A 10 s timeout with 0 retries and multiplier 1, so a failed POST is never sent a second
        // time.
        setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        return body == null ? null : body.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        // With no app context the request goes out with no headers at all.
        android.content.Context ctx = CleanerApplication.getAppContext();
        if (ctx != null) {
            headers.put("token", UserPrefs.getToken());
            headers.put("imei", DeviceUtils.getImei(ctx));
            headers.put("versionCode", String.valueOf(AppInfoUtils.getVersionCode(ctx)));
            String channel = AppInfoUtils.getChannel(ctx);
            // A null channel is sent as an empty string.
            headers.put("channel", channel == null ? "" : channel);
        }
        return headers;
    }

    @Override
    protected Response<BaseNetBean> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes with the charset from Content-Type, or UTF-8 when none is given.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            BaseNetBean bean = GSON.fromJson(json, beanType());
            // Gson returns null for an empty body, so the request fails as a parse error instead
            // of passing a null bean to onSuccess.
            if (bean == null) {
                return Response.error(new ParseError(new IllegalStateException("empty answer")));
            }
            return Response.success(bean, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(BaseNetBean response) {
        if (listener != null) {
            listener.onSuccess(response);
        }
    }

    /** BaseNetBean of the listener's type argument (Object for a raw listener). */
    private Type beanType() {
        Type data = Object.class;
        if (listener != null) {
            // Walks up from the listener's class through its superclasses and stops at the first
            // level that implements NetworkHandleListener with a type argument. Example: new
            // NetworkHandleListener<Foo>() {...} gives Foo, and so BaseNetBean<Foo>. A lambda or a
            // raw listener leaves Object, and Gson then fills data with maps and lists.
            for (Class<?> c = listener.getClass(); c != null && data == Object.class; c = c.getSuperclass()) {
                for (Type t : c.getGenericInterfaces()) {
                    if (t instanceof ParameterizedType
                            && ((ParameterizedType) t).getRawType() == NetworkHandleListener.class) {
                        data = ((ParameterizedType) t).getActualTypeArguments()[0];
                    }
                }
            }
        }
        return TypeToken.getParameterized(BaseNetBean.class, data).getType();
    }
}
