/*
 * Hosts the game's Cocos2d-x activity and connects it to a set of helper singletons. onCreate
 * stores the activity in mActivity and creates each helper with it, the lifecycle callbacks
 * forward to the helpers, and onDestroy tears them down. The static sdk methods are the entry
 * points the game side calls. They reach helpers through mActivity or the two stored references,
 * so they depend on onCreate having run. Photo results arrive through onActivityResult and go back
 * to the script side through Bridge with a callback id.
 */
package com.raldevel.gandengyan.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.raldevel.gandengyan.helper.AliyunHelper;
import com.raldevel.gandengyan.helper.FeedbackHelper;
import com.raldevel.gandengyan.helper.MagicWindowHelper;
import com.raldevel.gandengyan.helper.SdkHelper;
import com.raldevel.gandengyan.helper.ShareHelper;
import com.raldevel.gandengyan.helper.TakePhotoHelper;
import com.raldevel.gandengyan.helper.VoiceHelper;
import com.raldevel.gandengyan.helper.WXPayHelper;

import common.Bridge;

import org.cocos2dx.lib.Cocos2dxActivity;

public class SdkActivity extends Cocos2dxActivity {

    /**
     * Static so the static entry points below can reach the activity; it is null until onCreate
     * runs.
     */
    public static Activity mActivity = null;
    private static SdkHelper sdkHelper = null;
    private static ShareHelper shareHelper = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        // Only these two helpers are kept in fields, because sdkLogin and sdkShare call them
        // without passing an activity.
        sdkHelper = SdkHelper.getClient(this);
        shareHelper = ShareHelper.getClient(this);
        VoiceHelper.getClient(this);
        AliyunHelper.getClient(this);
        FeedbackHelper.getClient(this);
        MagicWindowHelper.getClient(this);
        WXPayHelper.getClient(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        MagicWindowHelper.getClient(this).onStart();
    }

    @Override
    protected void onPause() {
        MagicWindowHelper.getClient(this).onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        MagicWindowHelper.getClient(this).onResume();
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        MagicWindowHelper.getClient(this).onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded whatever its requestCode, so the photo helper sees the results
        // of any activity started from this one.
        TakePhotoHelper.getClient(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        MagicWindowHelper.getClient(this).onDestroy();
        super.onDestroy();
        // Once these are nulled, sdkLogin and sdkShare have no helper between onDestroy and the
        // next onCreate.
        if(null != sdkHelper){
            sdkHelper.onDestroy();
            sdkHelper = null;
        }
        if(null != shareHelper){
            shareHelper.onDestroy();
            shareHelper = null;
        }
        VoiceHelper.getClient(this).onDestroy();
        AliyunHelper.getClient(this).onDestroy();
        FeedbackHelper.getClient(this).onDestroy();
        WXPayHelper.getClient(this).onDestroy();
        TakePhotoHelper.getClient(this).onDestroy();
    }

    public static void sdkLogin(final int cb) {
        sdkHelper.sdkLogin(cb);
    }

    public static void sdkExit(final int cb) {

    }

    public static void sdkUser(final String param) {

    }

    public static void sdkShare(String param) {
        shareHelper.share(param);
    }

    public static void sdkPay(final int cb, final String param) {
        WXPayHelper.getClient(mActivity).openEvent(cb, param);
    }

    public static void sdkVoice(final int cb, final String param) {
        VoiceHelper.getClient(mActivity).openEvent(cb, param);
    }

    public static void sdkAliyun(final int cb, final String param) {
        AliyunHelper.getClient(mActivity).openEvnet(cb, param);
    }

    public static void sdkMLink(final int cb) {
        MagicWindowHelper.getClient(mActivity).openEvent(cb);
    }

    public static void sdkFeedback(final String param) {
        FeedbackHelper.getClient(mActivity).openEvent(param);
    }

    public static void sdkTakePhoto(final int cb) {
        // runOnUiThread posts the work when the caller is not on the UI thread, so the picker is
        // shown there whichever thread invokes this.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The helper ends itself after each result, so the listener is set on every call.
                TakePhotoHelper takePhotoHelper = TakePhotoHelper.getClient(mActivity);
                takePhotoHelper.setTakePicListener(new TakePhotoHelper.onTakePicListener() {
                    @Override
                    public void onTakePic(int callbackId, String data) {
                        // Passes the id and data that the helper reports back to the script side
                        // through Bridge.
                        Bridge.executeScriptHandler(callbackId, data);
                    }
                });
                takePhotoHelper.onShowImageSelect(cb);
            }
        });
    }

    public static void sdkBackHome() {
        Intent intent = new Intent("android.intent.action.MAIN");
        // With the HOME category this sends the user to the launcher instead of closing the game.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addCategory("android.intent.category.HOME");
        // Relies on mActivity, so calling this before onCreate throws a NullPointerException.
        mActivity.startActivity(intent);
    }

    public static void androidPrint(String strContent){
        // Logs at error level with a fixed tag, so the text shows under most logcat filters.
        Log.e("TAG", "androidPrint: " + strContent);
    }
}
