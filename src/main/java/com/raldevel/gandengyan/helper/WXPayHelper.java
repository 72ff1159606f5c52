/*
 * Starts a WeChat SDK payment from a JSON string and returns the outcome as an errCode JSON object
 * through Bridge.executeScriptHandler. openEvent stores the callback id and, on the UI thread,
 * checks that the app is installed and supports the API before sending a PayReq. Each failed check
 * reports its own code, and the final payment result arrives through sdkOnResp. toLua reports at
 * most once per stored callback id, since it resets the id to zero after sending.
 */
package com.raldevel.gandengyan.helper;

import android.app.Activity;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import common.Bridge;

import org.json.JSONException;
import org.json.JSONObject;

//微信带回调的支付
public class WXPayHelper {
    /**
     * volatile lets the unlocked null check in getClient see a fully built instance.
     */
    private static volatile WXPayHelper mWXPayHelper;
    private Activity mActivity;
    private final String TAG = this.getClass().getSimpleName();//日志用
    private IWXAPI api;
    private final String APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * Local codes for a missing app (-98) and an unsupported API (-99); both fit in a byte and are
     * widened to int by toLua.
     */
    private final byte ERR_CODE_UNINSTALL = -98;
    private final byte ERR_CODE_UNSUPPORTAPI = -99;
    private int mCallbackId;

    private WXPayHelper() {
    }

    //生成唯一实例
    public static WXPayHelper getClient(Activity activity) {
        if (mWXPayHelper == null) { //还没有创建对象
            synchronized (WXPayHelper.class) {  //加锁同步
                if (mWXPayHelper == null) { //加锁后再检查一遍
                    mWXPayHelper = new WXPayHelper();
                    mWXPayHelper.init(activity);
                }
            }
        }

        return mWXPayHelper;
    }

    private void init(Activity activity) {
        //获取调用界面
        this.mActivity = activity;
        //注册
        regToWx();
    }

    public void onDestroy() {
        mWXPayHelper = null;
        mActivity = null;
    }

    // 将该app注册到微信
    private void regToWx() {
        api = WXAPIFactory.createWXAPI(mActivity, APP_ID, true);

        // 将该app注册到微信
        api.registerApp(APP_ID);
    }

    private void Toast(String content) {
        android.widget.Toast.makeText(mActivity, content, android.widget.Toast.LENGTH_SHORT).show();
    }

    private void log(String content) {
        Log.e(TAG, content);
    }

    // 判断是否安装微信软件应用
    private boolean isInstalled() {
        boolean isInstalled = api.isWXAppInstalled();
        if (false == isInstalled) {
            toLua(ERR_CODE_UNINSTALL);
        }

        return isInstalled;
    }

    //判断微信版本是否支付此功能
    private boolean isSupportAPI() {
        boolean isSupportAPI = api.isWXAppSupportAPI();
        if (false == isSupportAPI) {
            toLua(ERR_CODE_UNSUPPORTAPI);
        }

        return isSupportAPI;
    }

    //lua调用微信支付
    public void openEvent(final int callbackId, final String jsonStr) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdkPay(callbackId, jsonStr);
            }
        });
    }

    private void sdkPay(int callbackId, String jsonStr) {
        mCallbackId = callbackId;
        // The checks short-circuit: when the app is missing, only -98 is reported and the API
        // check is skipped.
        if (isInstalled() && isSupportAPI()) { //检查是否安装了微信和是否支持微信支付
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                // Missing keys become empty strings through optString and are sent unchanged.
                sdkPay(jsonObject.optString("partnerId"), jsonObject.optString("prepayId"),
                        jsonObject.optString("nonceStr"), jsonObject.optString("timeStamp"),
                        jsonObject.optString("sign"));
            } catch (JSONException e) {
                // Bad JSON is only logged, and the callback id stays set, so nothing is reported
                // unless sdkOnResp is called later.
                log("sdkPay jsonStr 数据异常");
                e.printStackTrace();
            }
        }
    }

    //微信官方接口
    private void sdkPay(String partnerId, String prepayId, String nonceStr, String timeStamp, String sign) {
        PayReq payReq = new PayReq();
        payReq.appId = APP_ID;
        payReq.partnerId = partnerId;
        payReq.prepayId = prepayId;
        payReq.packageValue = "Sign=WXPay";
        payReq.nonceStr = nonceStr;
        payReq.timeStamp = timeStamp;
        payReq.sign = sign;

        api.sendReq(payReq);
    }

    public void sdkOnResp(BaseResp resp) {
        toLua(resp.errCode);
    }

    //回调操作回到 携带errcode
    private void toLua(int errCode) {
        // A zero id means no call is waiting, so a response with nothing pending is dropped.
        if (0 != mCallbackId) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("errCode", errCode);

                Bridge.executeScriptHandler(mCallbackId, jsonObject.toString());

                mCallbackId = 0;
            } catch (Exception e) {
                log("toLua: " + e.toString());
            }
        }
    }
}
