/*
 * Routes deep links through the MagicWindow SDK and passes matching links to Lua. init turns on
 * the SDK's debug mode and registers two link handlers: a default one that does nothing, and one
 * for the key "gandengyan" that hands the link's URI to callLua. The Activity must forward its
 * lifecycle calls here, and onStart sends the launching intent's link to the router. Lua registers
 * its handler through openEvent; a link that arrives before that is held in mTempUri and delivered
 * once a handler exists. Only the most recent pending link is kept.
 */
package com.raldevel.gandengyan.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.lorvirex.MLink;
import com.lorvirex.MWConfiguration;
import com.lorvirex.MagicWindowSDK;
import com.lorvirex.Session;
import com.lorvirex.mlink.MLinkCallback;

import common.Bridge;

import java.util.Map;

public class MagicWindowHelper {
	private final String TAG = getClass().getSimpleName();
	private Activity mActivity;
	private static MagicWindowHelper mMagicWindowHelper;
	/**
	 * Links registered under this key go to the handler that forwards them to Lua; all other links
	 * go to the default handler.
	 */
	private final String mLinkKey = "gandengyan";
	//回调函数ID
	private int mCallbackId;
	//mLink回调可能先于mCallbackId设定，此时暂存uri
	private String mTempUri;
	
	public MagicWindowHelper() {
		
	}
	
	public static MagicWindowHelper getClient(Activity activity) {
		if (mMagicWindowHelper == null) {
			synchronized (MagicWindowHelper.class) {
				if (mMagicWindowHelper == null) {
					mMagicWindowHelper = new MagicWindowHelper();
					mMagicWindowHelper.init(activity);
				}
			}
		}
		
		return mMagicWindowHelper;
	}
	
	private void init(Activity activity) {
		mActivity = activity;
		// 初始化
		MWConfiguration config = new MWConfiguration(mActivity);
		// Debug mode is on, and page tracking per fragment is turned off.
		config.setDebugModel(true).setPageTrackWithFragment(false);

		MagicWindowSDK.initSDK(config);
		
		// The default handler is empty, so links that match no registered key are dropped.
		MLink.getInstance(mActivity).registerDefault(new MLinkCallback() {
		@Override
		public void execute(Map<String, String> paramsMap, Uri uri, Context context) {
		}
		});
		
		MLink.getInstance(mActivity).register(mLinkKey, new MLinkCallback() {
		@Override
		public void execute(Map<String, String> paramsMap, Uri uri, Context context) {
			// 将打开app的魔窗uri回调给lua
			callLua(uri.toString());
		}
		});
		 
	}
	
	/**
 	* Activity onStart()
	*/
	public void onStart() {
		// 若启动的intent中带有link，则交给mLink路由
		Uri mLink = mActivity.getIntent().getData();
		// Links are routed only from the launching intent; onNewIntent just stores the new intent,
		// so it is routed on the next onStart. The link is cleared once routed, so it goes to Lua once.
		if (mLink != null ) {
			MagicWindowSDK.getMLink().router(mLink);
			mActivity.getIntent().setData(null);
		}
	}
	/**
	* Activity onNewIntent(Intent)
	*/
	public void onNewIntent(Intent intent) {
	// The new intent replaces the Activity's intent so that the next onStart reads its link data.
	mActivity.setIntent(intent);
	}
	/**
	* Activity onPause()
	*/
	public void onPause() {
	Session.onPause(mActivity);
	}
	/**
	* Activity onResume()
	*/
	public void onResume() {
	Session.onResume(mActivity);
	}
	/**
	* Activity onDestroy()
	*/
	public void onDestroy() {
	// The SDK session is ended before the references are cleared, so a later getClient runs init
	// again with a new Activity.
	Session.onKillProcess();
	mActivity = null;
	mMagicWindowHelper = null;
	}
	
	//#########################################################################
	/**
	 * 设置lua回调，若已有暂存的uri则立即回调
	 * @param callbackId lua的回调函数
	 */
	public void openEvent(final int callbackId) {
		mActivity.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				openEvent_p(callbackId);
			}
		});
	}
	
	private void openEvent_p(int callbackId) {		
		mCallbackId = callbackId;		
		// A link that arrived before Lua registered is delivered here, and callLua then clears it.
		if (!TextUtils.isEmpty(mTempUri))
			callLua(mTempUri);
	}
	
	//##########################################回调lua################################
	private void callLua(String uri) {
		// A callback id of 0 means no Lua handler is set yet, so the URI is stored instead; a
		// second link that arrives before registration replaces the first.
		if (mCallbackId == 0) {
			mTempUri = uri;
		} else {
			mTempUri = null;
			// The callback id is kept after this call, so later links go to the same Lua handler.
			Bridge.executeScriptHandler(mCallbackId, uri, true);
		}
	}
}
