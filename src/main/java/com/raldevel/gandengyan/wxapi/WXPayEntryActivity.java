package com.raldevel.gandengyan.wxapi;

import com.raldevel.gandengyan.helper.WXPayHelper;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * WeChat answers a payment by starting this activity; the reply goes on to WXPayHelper.
 */
public class WXPayEntryActivity extends WXEntryActivity {

    @Override
    public void onResp(BaseResp resp) {
        WXPayHelper.getClient(this).sdkOnResp(resp);
    }
}
