/*
 * Opens the Alibaba feedback screen for Lua callers. The first getClient call initialises the
 * feedback SDK anonymously with APPKEY. Each openEvent call then, on the UI thread, opens the
 * feedback activity and attaches the optional JSON argument as extra app info.
 */
package com.raldevel.gandengyan.helper;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackHelper {
	private final String TAG = getClass().getSimpleName();
	private static FeedbackHelper mFeedbackHelper;
	private Activity mActivity;
	//反馈SDK的APPKEY
	private String APPKEY = "YOUR_FEEDBACK_APPKEY";
	
	public static FeedbackHelper getClient(Activity activity) {
		if (mFeedbackHelper == null) {
			synchronized (FeedbackHelper.class) {
				if (mFeedbackHelper == null) {
					mFeedbackHelper = new FeedbackHelper();
					mFeedbackHelper.init(activity);
				}
			}
		}
		return mFeedbackHelper;
	}
	
	private void init(Activity activity) {
		mActivity = activity;
		// Runs only when the singleton is created, so the SDK is initialised once per helper
		// lifetime and again after onDestroy.
		FeedbackAPI.initAnnoy(mActivity.getApplication(), APPKEY);
	}
	/**
	 * Activity onDestroy
	 */	
	public void onDestroy() {
		mActivity = null;
		mFeedbackHelper = null;
	}
	
	public void openEvent(final String args) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				openEvent_p(args);
			}
		});
	}
	
	private void openEvent_p(String args) {
		FeedbackAPI.openFeedbackActivity(mActivity);
		// Null or empty args skip the extra info; malformed JSON is only logged, and the feedback
		// screen has already been opened.
		if (!TextUtils.isEmpty(args)) {
			try {
				JSONObject jsonObject = new JSONObject(args);
				FeedbackAPI.setAppExtInfo(jsonObject);
			} catch (JSONException e) {
				Log.e(TAG, "openEvent_p json error" + e.toString());
			}
		}
	}
}
