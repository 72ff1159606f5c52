/*
 * Runs WeChat OAuth login for Lua. The singleton registers APP_ID with the WeChat API when it is
 * created. sdkLogin moves to the UI thread, stores the Lua callback id, checks that WeChat is
 * installed and supports the API, and then sends an auth request carrying a random state value.
 * The WeChat response must be passed into sdkOnResp: a successful auth response whose state
 * matches sends its code to Lua, and any other response sends an error code with an empty code.
 * Each stored callback gets one result at most, because the id is reset after a result is sent.
 */
package com.raldevel.gandengyan.helper;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import common.Bridge;

import java.security.SecureRandom;

import org.json.JSONObject;

public class SdkHelper {	
	/**
	 * These local error codes reach Lua in the errCode field with an empty code string.
	 */
	private final byte ERR_CODE_UNINSTALL = -98;
	private final byte ERR_CODE_UNSUPPORTAPI = -99;
	private final byte ERR_CODE_UNKNOW = -100;
	private final String TAG = this.getClass().getSimpleName();
	private final String APP_ID = "YOUR_WECHAT_APP_ID";
	
	private static SdkHelper mSdkHelper;
	private Activity mActivity;
	private IWXAPI api;
	/**
	 * 0 means no login is waiting; it is set by sdkLogin_p and cleared after one result is sent.
	 */
	private int loginCallbackId;
	/**
	 * Holds the state of the latest request, so only a response that echoes it is accepted.
	 */
	private String state;
	
	private SdkHelper(Activity activity) {
		mActivity = activity;
	}
	
	public static SdkHelper getClient(Activity activity) {
		if (mSdkHelper == null) {
			synchronized (SdkHelper.class) {
				if (mSdkHelper == null) {
					mSdkHelper = new SdkHelper(activity);
					mSdkHelper.init();
				}
			}
		}
		return mSdkHelper;
	}
	
	private void init() {
		regToWx();
	}
	
	public void onDestroy() {
		mSdkHelper = null;
		mActivity = null;
	}
	
	//###########################初始化微信SDK#######################################
	//初始化微信
	private void regToWx() {
		api = WXAPIFactory.createWXAPI(mActivity, APP_ID, true);
		api.registerApp(APP_ID);
	}
	
	private void Toast(String content) {
		Toast.makeText(mActivity, content, Toast.LENGTH_SHORT).show();
	}
	
	//检查是否安装
	private boolean isInstalled() {
		// When WeChat is missing, Lua gets -98 at once, because no request will be sent and so no
		// response will come back.
		boolean flag = api.isWXAppInstalled();
		if (!flag)
			startMainError(ERR_CODE_UNINSTALL);
		return flag;
	}
	
	//检查是否支持该API
	private boolean isSupportAPI() {
		boolean flag = api.isWXAppSupportAPI();
		if (!flag)
			startMainError(ERR_CODE_UNSUPPORTAPI);
		return flag;
	}
	
	//###########################################################################
	//微信登录（第一步）
	public void sdkLogin(final int callbackId) {
		mActivity.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				sdkLogin_p(callbackId);
			}
		});
	}
	
	private void sdkLogin_p(final int callbackId) {
		loginCallbackId = callbackId;
		// Because of short-circuit evaluation, the API support check runs only when WeChat is
		// installed, so Lua gets only one error.
		if (isInstalled() && isSupportAPI()) {
			// toHexString shows the long as unsigned hex; for example, -1 gives
			// "djmjffffffffffffffff".
			state = "djmj" + Long.toHexString(new SecureRandom().nextLong());
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = state;
			api.sendReq(req);
		}
	}
	
	//#############################第二步回调#####################################
	//状态返回
	public void sdkOnResp(BaseResp resp) {
		try {
			// Any non-OK code, such as the user cancelling or denying access, is passed to Lua
			// unchanged.
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK :
				startMain(resp);
				break;
			default :
				startMainError(resp.errCode);
				break;
			}
		} catch (Exception e) {
			Log.e("TAG", "sdkOnResp: " + e.toString());
		}
	}
	
	private void startMain(BaseResp resp) {
		// A response that is not an auth response is reported as -100.
		if (!(resp instanceof SendAuth.Resp)) {
			startMainError(ERR_CODE_UNKNOW);
			return;
		}
		SendAuth.Resp mResp = (SendAuth.Resp) resp;
		// The comparison ignores case; an empty state means this instance never sent a request, so
		// the response is rejected.
		if (TextUtils.isEmpty(state) || !state.equalsIgnoreCase(mResp.state)) {
			startMainError(ERR_CODE_UNKNOW);
			return;
		}
		startMain(mResp.code, resp.errCode);
	}
	
	private void startMain(String code, int errCode) {
		// If no login is waiting, for example because a result was already sent, the response is
		// dropped.
		if (loginCallbackId == 0)
			return;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("code", code);
			jsonObject.put("errCode", errCode);
			Bridge.executeScriptHandler(loginCallbackId, jsonObject.toString());
			// The id is cleared only after the handler has been called, so a JSON error leaves the
			// login waiting.
			loginCallbackId = 0;
		} catch (Exception e) {
			Log.e("TAG", "startMain: " + e.toString());
		}
	}
	
	private void startMainError(int errCode) {
		// Errors are sent to Lua with an empty code string.
		startMain("", errCode);
	}
}
