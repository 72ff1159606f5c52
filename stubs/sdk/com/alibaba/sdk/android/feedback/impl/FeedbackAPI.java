// Stand-in for the feedback service's SDK: it keeps the app key, opens the service's feedback
// screen (the service's own, not rebuilt here) with an Intent carrying the key, and logs the extra
// info that goes with the feedback.
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONObject;

public class FeedbackAPI {
    private static String appKey;

    public static void initAnnoy(Application application, String key) {
        appKey = key;
    }

    public static void openFeedbackActivity(Context context) {
        Intent intent = new Intent("com.alibaba.sdk.android.feedback.OPEN");
        intent.putExtra("appKey", appKey);
        context.startActivity(intent);
    }

    public static void setAppExtInfo(JSONObject info) {
        Log.i("FeedbackAPI", "appExtInfo: " + info);
    }
}
