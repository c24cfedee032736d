/*
 * Turns a "webview" launch request into a CommonWebViewActivity start, copying each param field
 * into an intent extra of the same name. Strings default to empty when absent and each boolean has
 * its own default, so the JSON needs only the keys it wants to change.
 */
package com.obraren.sceneadsdk.launch.handlers;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obraren.sceneadsdk.processor.annotation.SceneSdkDoLaunch;
import com.obraren.sceneadsdk.web.CommonWebViewActivity;

import org.json.JSONObject;

@SceneSdkDoLaunch
public class WebViewLaunchHandler extends AbstractLaunchHandler {

    @Override
    public boolean doLaunchSelf(Context context, String launchInfo) {
        try {
            JSONObject jObj = new JSONObject(launchInfo);

            String type = jObj.optString("type");

            JSONObject param = jObj.optJSONObject("param");

            // Both the type and a param object are required; otherwise false lets the next handler
            // try.
            if (!TextUtils.isEmpty(type) && type.equals("webview") && param != null) {
                Intent intent = new Intent();
                intent.setClass(context, CommonWebViewActivity.class);

                intent.putExtra("title", param.optString("title"));
                intent.putExtra("htmlUrl", param.optString("htmlUrl"));
                // Defaults to true here and for showTitle; the other booleans default to false.
                // Example: {"type":"webview","param":{"htmlUrl":"u"}} gives htmlUrl "u", title "",
                // withHead true, usePost false and showTitle true.
                intent.putExtra("withHead", param.optBoolean("withHead", true));
                intent.putExtra("usePost", param.optBoolean("usePost", false));
                intent.putExtra("showToolbar", param.optBoolean("showToolbar", false));
                intent.putExtra("backLaunchParams", param.optString("backLaunchParams"));
                intent.putExtra("takeOverBackPressed", param.optBoolean("takeOverBackPressed", false));
                intent.putExtra("callbackWhenResumAndPause", param.optBoolean("callbackWhenResumAndPause", false));
                intent.putExtra("isFullScreen", param.optBoolean("isFullScreen", false));
                intent.putExtra("showTitle", param.optBoolean("showTitle", true));
                intent.putExtra("postData", param.optString("postData"));
                intent.putExtra("controlPageBack", param.optBoolean("controlPageBack", false));
                intent.putExtra("shareAction", param.optString("shareAction"));
                intent.putExtra("injectJS", param.optString("injectJS"));

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // The one-argument optBoolean defaults to false, so the progress bar is off unless
                // requested.
                intent.putExtra("showProgressBar", param.optBoolean("showProgressBar"));

                context.startActivity(intent);
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }



}
