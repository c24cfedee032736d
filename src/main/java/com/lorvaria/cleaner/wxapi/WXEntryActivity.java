/*
 * Receives WeChat's callbacks for this app. The intent WeChat starts it with goes to the SDK's
 * handleIntent, which calls back onReq or onResp, and each callback closes the activity. Only a
 * message that WeChat reports as sent is reported on to YmConfig.
 */
package com.lorvaria.cleaner.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenneLin.utils.WXShareHelper;
import com.fenneLin.views.YmConfig;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The activity WeChat calls back after a request of this app (the WeChat SDK looks for <package>.wxapi.WXEntryActivity).
 * A share that WeChat reports as sent triggers the reader's share report.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, WXShareHelper.appId, false);
        // When the intent isn't a WeChat callback, nothing will call onReq or onResp, so the
        // activity closes itself here.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest callback intent when the activity is
        // reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // A cancelled or failed share, or any other response type, closes the page without
        // reporting.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            YmConfig.onWxShareSuccess();
        }
        finish();
    }
}
