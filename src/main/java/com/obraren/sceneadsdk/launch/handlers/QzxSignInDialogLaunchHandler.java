/*
 * For type "qzxSignInDialog" with a param object, converts that object to a QzxSignInDialogBean
 * and asks SdkManager to show the sign-in dialog.
 */
package com.obraren.sceneadsdk.launch.handlers;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.obraren.sceneadsdk.core.SdkManager;
import com.obraren.sceneadsdk.processor.annotation.SceneSdkDoLaunch;
import com.obraren.sceneadsdk.qzxSignInDialog.data.QzxSignInDialogBean;

import org.json.JSONObject;

@SceneSdkDoLaunch
public class QzxSignInDialogLaunchHandler extends AbstractLaunchHandler {

    @Override
    public boolean doLaunchSelf(Context context, String launchInfo) {

        try {
            JSONObject jObj = new JSONObject(launchInfo);

            String type = jObj.optString("type");

            JSONObject param = jObj.optJSONObject("param");

            if (!TextUtils.isEmpty(type) && type.equals("qzxSignInDialog") && param != null) {

                // The org.json object is written back to text and parsed again with fastjson, so
                // bean mapping follows fastjson's field rules; a parse failure is caught and gives
                // false.
                SdkManager.showQzxSignInDialog(JSON.parseObject(param.toString(), QzxSignInDialogBean.class));
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
