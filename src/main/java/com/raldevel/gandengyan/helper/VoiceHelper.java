/*
 * Records push-to-talk voice clips through RecorderHelper and reports each step through
 * Bridge.executeScriptHandler, using the callback id of the latest openEvent. openEvent runs on
 * the UI thread: flag 1 starts recording into the given path and flag 2 stops it. Reports are JSON
 * objects with path and time, plus an errorCode for status: 0 when recording starts, -1 for a
 * missing permission or an empty file, -2 when external storage is not mounted, and -3 for other
 * failures or a zero length. A screen-dim wake lock is held from start until stop or discard.
 */
package com.raldevel.gandengyan.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.PowerManager;
import android.util.Log;

import common.Bridge;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceHelper {
    private static VoiceHelper mVoiceHelper;
    private Activity mActivity;
    private final byte ACTION_DOWN = 0;
    private final byte ACTION_UP = 1;
    private final String TAG = this.getClass().getSimpleName();
    private int mCallBackId;
    /**
     * Length of the last stopped recording as returned by the recorder; getVoiceDuration reads it
     * back.
     */
    public int mVoiceTime;
    /**
     * Target path from the latest openEvent; optString gives an empty string when path is absent.
     */
    private String mFilePath;
    protected RecorderHelper voiceRecorder;
    protected PowerManager.WakeLock wakeLock;

    //生成唯一实例
    public static VoiceHelper getClient(Activity activity) {
        if (mVoiceHelper == null) { //还没有创建对象
            synchronized (VoiceHelper.class) {  //加锁同步
                if (mVoiceHelper == null) { //加锁后再检查一遍
                    mVoiceHelper = new VoiceHelper();
                    mVoiceHelper.init(activity);
                }
            }
        }
        return mVoiceHelper;
    }

    private void init(Activity activity) {
        //获取界面
        this.mActivity = activity;
        //获取电源管理器对象
        wakeLock = ((PowerManager) activity.getApplicationContext().getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "VoiceHelper");
        //初始化语音录制助手
        voiceRecorder = new RecorderHelper();
    }

    public void onDestroy() {
        // A recording still running is discarded, which also releases the wake lock.
        discardRecording();
        mVoiceHelper = null;
    }

    /**
     * Shows nothing on screen: it sends errorCode together with the recorder's current file path
     * and a time of 0.
     */
    private void Toast(int errorCode) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("errorCode", errorCode);

            callLua(jsonObject, voiceRecorder.getVoiceFilePath(), 0);
        } catch (JSONException e) {
            Log.e("TAG", "Toast error: " + e.toString());
        }
    }

    /**
     * Adds path and time to the given object, or to a new one when null, and hands the JSON text
     * to the bridge with the stored callback id.
     */
    private void callLua(JSONObject jobj, String path, int time) {
        if (null == jobj)
            jobj = new JSONObject();
        try {

            jobj.put("path", path);
            jobj.put("time", time);
            String jsonStr = jobj.toString();
            Bridge.executeScriptHandler(mCallBackId, jsonStr);
        } catch (JSONException e) {
            Log.e("TAG", "callLua error: " + e.toString());
        }
    }

    private boolean onPressToSpeakBtnTouch(int type) {
        // A successful stop reports path and time with no errorCode key.
        return onPressToSpeakBtnTouch(type, new Callback() {
                    @Override
                    public void onVoiceRecordComplete(final String voiceFilePath, final int voiceTimeLength) {
                        Log.e("TAG", "onVoiceRecordComplete file path: " + voiceFilePath);

                        callLua(null, voiceFilePath, voiceTimeLength);
                    }
                });
    }

    private boolean onPressToSpeakBtnTouch(int type, Callback recorderCallback) {
        switch (type) {
            case(ACTION_DOWN):
                startRecording();
                return true;
            case(ACTION_UP):
                try {
                    // Stopping releases the wake lock first and then returns the recorder's
                    // length.
                    int time = stopRecoding();
                    mVoiceTime = time;
                    File file = new File(getVoiceFilePath());
                    long voiceFileSize = file.length();
                    boolean exist = file.exists();
                    // 空文件或时长为0时删除录音文件
                    if (exist && (voiceFileSize == 0 || time == 0)) {
                        file.delete();
                    }

                    boolean ret = true;
                    // Example: a time of 5 with a zero-byte file deletes the file, reports -1 and
                    // returns false; a time of 0 deletes any file, reports -3 and still returns
                    // true.
                    if (time > 0)
                        if (!exist || voiceFileSize == 0) {
                            ret = false;
                            Toast(-1);
                        } else if (recorderCallback != null) {
                            recorderCallback.onVoiceRecordComplete(getVoiceFilePath(), time);
                        } else
                            Toast(-3);
                    else
                        Toast(-3);

                    return ret;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An exception while stopping reports -3.
                Toast(-3);
                return false;
            // Any other type discards a recording in progress and returns false.
            default:
                discardRecording();
                return false;
            }
    }

    private boolean isSdcardExist() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    private boolean isHaveRecordPermission() {
        PackageManager pkm = mActivity.getApplicationContext().getPackageManager();
        return pkm.checkPermission(Manifest.permission.RECORD_AUDIO, mActivity.getApplicationContext().getPackageName()) ==
                PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The checks run in order, so missing storage reports -2 even when the permission is also
     * absent; 0 is reported only after the recorder starts without throwing.
     */
    private void startRecording() {
        if (!isSdcardExist()) {
            Toast(-2);
        } else if (!isHaveRecordPermission()) {
            Toast(-1);
        } else {
            try {
                // Acquired before starting so the screen stays on while recording; the catch below
                // releases it again through discardRecording.
                wakeLock.acquire();
                voiceRecorder.startRecording(mActivity.getApplicationContext(), mFilePath);
            } catch (Exception e) {
                discardRecording();
                Log.e(TAG, "startRecording: " + e.toString());
                // A start failure whose message contains this text is reported as a permission
                // error, -1; any other failure is reported as -3.
                if (e.toString().contains("Recording permission has been disabled for current app")) {
                    Toast(-1);
                } else
                    Toast(-3);

                return;
            }

            Toast(0);
        }
    }

    private void discardRecording()
    {
        // Checking isHeld first lets this run even after a stop has already released the lock.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        if ((voiceRecorder != null) && (voiceRecorder.isRecording())) {
            voiceRecorder.discardRecording();
        }
    }

    private int stopRecoding() {
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        return voiceRecorder.stopRecoding();
    }

    public String getVoiceFilePath() {
        return voiceRecorder.getVoiceFilePath();
    }

    public int getVoiceSize() {
        return (int)voiceRecorder.getVoiceFileSize();
    }

    public int getVoiceDuration() {
        return mVoiceTime;
    }
    private interface Callback {
        void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength);
    }

    //按住说话接口 flag值 1按住 2放开
    public void openEvent(final int callbackId, final String jsonStr) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                openEvent_p(callbackId, jsonStr);
            }
        });
    }

    /**
     * The callback id is stored before parsing, so a call with bad JSON still changes where later
     * reports go; any flag other than 1 or 2 does nothing.
     */
    private void openEvent_p(int callbackId, String jsonStr) {
        try {
            mCallBackId = callbackId;
            JSONObject jsonObject = new JSONObject(jsonStr);
            mFilePath = jsonObject.optString("path");
            int flag = jsonObject.optInt("flag");
            switch (flag) {
                case 1:
                    onPressToSpeakBtnTouch(ACTION_DOWN);
                    break;
                case 2:
                    onPressToSpeakBtnTouch(ACTION_UP);
                    break;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
