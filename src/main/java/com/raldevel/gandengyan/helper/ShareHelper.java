/*
 * Sends share requests to WeChat through the SDK's IWXAPI, which is registered under APP_ID when
 * the single instance is first built. share takes a JSON string and moves to the UI thread. There,
 * share_p picks the chat or timeline scene from inScene, switchType fills a WXMediaMessage for the
 * text, img or url type, and the request is sent. Image thumbnails are PNG-encoded by
 * bmpToByteArray. onDestroy drops the static instance, so the next getClient builds and registers
 * a fresh one.
 */
package com.raldevel.gandengyan.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import common.ImageUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

//使用微信分享
public class ShareHelper {
    private static ShareHelper mShareHelper;
    private Activity mActivity;
    private final int THUMB_SIZE = 150;//缩略图宽度
    private final int RES_SIZE_WIDTH = 1280;//图片压缩后大小
    private IWXAPI api;//微信API
    private final String TAG = this.getClass().getSimpleName();//日志用
    private final String APP_ID = "YOUR_WECHAT_APP_ID";

    private ShareHelper(Activity activity) {
        this.mActivity = activity;
    }

    //生成唯一实例
    public static ShareHelper getClient(Activity activity) {
        // Double-checked locking: the second test stops two threads that both saw null from each
        // building a helper. The activity is used only on creation, so later calls get the helper
        // bound to the first activity.
        if (mShareHelper == null) { //还没有创建对象
            synchronized (ShareHelper.class) {  //加锁同步
                if (mShareHelper == null) { //加锁后再检查一遍
                    mShareHelper = new ShareHelper(activity);
                    mShareHelper.init();
                }
            }
        }
        return mShareHelper;
    }

    private void init() {
        regToWx();
    }

    public void onDestroy() {
        mShareHelper = null;
        mActivity = null;
    }

    // 将该app注册到微信
    private void regToWx() {
        api = WXAPIFactory.createWXAPI(mActivity, APP_ID, true);

        // 将该app注册到微信
        api.registerApp(APP_ID);
    }

    public void share(final String params) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                share_p(params);
            }
        });
    }

    private void share_p(String param) {
        try {
            JSONObject params = new JSONObject(param);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // An inScene of 1 selects the timeline scene and any other number selects the
            // one-to-one chat scene; a missing inScene throws, so nothing is sent.
            req.scene = (1 != params.getInt("inScene")) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            req = switchType(params, req);
            api.sendReq(req);
        } catch (Exception e) {
            Log.e("TAG", "share error: " + e.toString());
        }
    }

    @SuppressLint("NewApi")
    private SendMessageToWX.Req switchType(JSONObject params, SendMessageToWX.Req req) {
        try {
            WXMediaMessage wxMediaMessage = new WXMediaMessage();
            // A missing key throws, and the error is logged; the request is then returned and sent
            // with req.message unset. An unknown type matches no case, so an empty message with no
            // transaction is attached.
            switch (params.getString("type")) {
                //分享文本
                case "text":
                    WXTextObject wxTextObject = new WXTextObject();
                    wxTextObject.text = params.getString("description");
                    wxMediaMessage.mediaObject = wxTextObject;
                    wxMediaMessage.description = params.getString("description");
                    req.transaction = buildTransaction("text");
                    break;
                //分享本地图片
                case "img":
                    // Here imagePath is a file system path, while the url case reads imagePath
                    // from the app's assets instead.
                    Bitmap bitmap = BitmapFactory.decodeFile(params.getString("imagePath"));
                    Bitmap thumbBmp = null;
                    int nowWidth = bitmap.getWidth();
                    int nowHeight = bitmap.getHeight();
                    float mw = (float) nowWidth / nowHeight;
                    // Example: a 2560x1440 image gives an mw of about 1.78 and is scaled to
                    // 1280x720, keeping its aspect ratio; images at most 1280 wide keep their
                    // size.
                    if (RES_SIZE_WIDTH < bitmap.getWidth()) {
                        bitmap = Bitmap.createScaledBitmap(bitmap, RES_SIZE_WIDTH, (int) (RES_SIZE_WIDTH / mw), true);
                    } else {
                        bitmap = ImageUtil.compressImage(bitmap, 100);
                    }
                    WXImageObject wxImageObject = new WXImageObject(bitmap);
                    wxMediaMessage.mediaObject = wxImageObject;

                    // A THUMB_SIZE of 150 on a 16:9 image gives a thumbnail height of 84.
                    int thumbHeight = (int) (THUMB_SIZE / mw);
                    thumbBmp = ImageUtil.ratio(bitmap, THUMB_SIZE, thumbHeight, 25);
                    thumbBmp = Bitmap.createScaledBitmap(thumbBmp, THUMB_SIZE, thumbHeight, true);
                    // The full-size bitmap is recycled only after the thumbnail has been made from
                    // it.
                    bitmap.recycle();

                    wxMediaMessage.thumbData = bmpToByteArray(thumbBmp, true);
                    req.transaction = buildTransaction("img");
                    break;
                case "url":
                    String url = params.getString("url");
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = url;
                    wxMediaMessage.mediaObject = webpage;
                    wxMediaMessage.title = params.getString("title");
                    wxMediaMessage.description = params.getString("description");

                    InputStream inputStream = mActivity.getResources().getAssets().open(params.getString("imagePath"));

                    Bitmap bmp = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                    // The webpage thumbnail is forced to 120x120 whatever the asset's aspect
                    // ratio.
                    Bitmap thumbBmp2 = Bitmap.createScaledBitmap(bmp, 120, 120, true);
                    bmp.recycle();
                    wxMediaMessage.thumbData = bmpToByteArray(thumbBmp2, true);
                    req.transaction = buildTransaction("webpage");
                    break;
            }

            req.message = wxMediaMessage;
        } catch (Exception e) {
            Log.e("TAG", "switchType error: " + e.toString());
        }

        return req;
    }

    /**
     * Yields the type prefix followed by the current time in milliseconds, or only the time when
     * type is null; two requests of one type in the same millisecond get equal ids.
     */
    private String buildTransaction(String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : type
                + System.currentTimeMillis();
    }

    // 对图片数组进行转码和压缩处理，返回一个byte数组，回收传进来的bitmap
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        final ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Encodes before any recycling, so the bytes are taken while the bitmap is still valid;
        // with needRecycle false the caller keeps ownership of the bitmap.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        final byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (final Exception e) {
            e.printStackTrace();
        }

        return result;
    }

}
