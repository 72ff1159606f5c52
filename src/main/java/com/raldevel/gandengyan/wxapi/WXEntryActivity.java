/*
 * Receives WeChat's replies: each launch or new intent is handed to the WeChat API built in
 * onCreate, which calls back onResp with the reply, and the activity finishes. onCreate must
 * create the API before handleIntent uses it; onNewIntent reuses it when a reply reaches a running
 * instance. Replies go on to SdkHelper, and a subclass overrides onResp to send them elsewhere.
 */
package com.raldevel.gandengyan.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.raldevel.gandengyan.helper.SdkHelper;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat answers the app by starting this activity; the login reply goes on to SdkHelper.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private final String APP_ID = "YOUR_WECHAT_APP_ID";
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, APP_ID, false);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent pointing at the latest reply, not the one that launched the
        // activity.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        api.handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        SdkHelper.getClient(this).sdkOnResp(resp);
    }
}
