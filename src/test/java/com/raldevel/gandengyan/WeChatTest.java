/*
 * Checks WeChat login, share and pay through SdkActivity's static calls. Requests are read with
 * nextStarted; replies come by starting WXEntryActivity or WXPayEntryActivity with the reply's
 * extras, which pass them on to the waiting Lua function. installWeChat must run before a call for
 * it to reach WeChat; without it, login and pay answer -98 at once.
 */
package com.raldevel.gandengyan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.raldevel.gandengyan.ui.SdkActivity;
import com.raldevel.gandengyan.wxapi.WXEntryActivity;
import com.raldevel.gandengyan.wxapi.WXPayEntryActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class WeChatTest extends GameCase {

    /** WeChat's reply, delivered as WeChat does: by starting the app's entry activity. */
    private static void reply(Class<? extends WXEntryActivity> entry, Intent extras) {
        // setClass aims the reply at the entry activity, and setup runs its onCreate, which hands
        // the intent to the WeChat API.
        Robolectric.buildActivity(entry, extras.setClass(RuntimeEnvironment.getApplication(), entry)).setup();
    }

    private static Intent loginReply(int errCode, String code, String state) {
        // The extras a login reply carries: errCode, code and state.
        return new Intent().putExtra("errCode", errCode).putExtra("code", code).putExtra("state", state);
    }

    @Test
    public void loginWithoutWeChatGivesMinus98() {
        start();
        SdkActivity.sdkLogin(7);
        // Without WeChat, Lua gets -98 with an empty code, function 7 is released, and no activity
        // is started.
        assertEquals(Arrays.asList("<- {\"code\":\"\",\"errCode\":-98}", "released"), lua(7));
        assertNull(nextStarted());
    }

    @Test
    public void loginReplyReachesLuaOnce() {
        start();
        installWeChat();
        SdkActivity.sdkLogin(7);
        Intent request = nextStarted();
        assertEquals("com.tencent.mm", request.getPackage());
        assertEquals("snsapi_userinfo", request.getStringExtra("scope"));
        // The state the reply must carry back unchanged.
        String state = request.getStringExtra("state");

        reply(WXEntryActivity.class, loginReply(0, "abc", state));
        // A second reply for the same login reaches Lua no more: only the first answer and the
        // release are logged.
        reply(WXEntryActivity.class, loginReply(0, "again", state));
        assertEquals(Arrays.asList("<- {\"code\":\"abc\",\"errCode\":0}", "released"), lua(7));
    }

    @Test
    public void loginRejectsAnotherStateOrAShareReplyAndPassesACancel() {
        start();
        installWeChat();
        SdkActivity.sdkLogin(1);
        // A reply whose state differs from the request's gives -100.
        reply(WXEntryActivity.class, loginReply(0, "abc", "other"));
        SdkActivity.sdkLogin(2);
        // A reply with no code or state, as a share reply has, also gives -100.
        reply(WXEntryActivity.class, new Intent().putExtra("errCode", 0));
        SdkActivity.sdkLogin(3);
        // A cancel's errCode -2 reaches Lua unchanged.
        reply(WXEntryActivity.class, loginReply(-2, null, null));
        assertEquals("<- {\"code\":\"\",\"errCode\":-100}", lua(1).get(0));
        assertEquals("<- {\"code\":\"\",\"errCode\":-100}", lua(2).get(0));
        assertEquals("<- {\"code\":\"\",\"errCode\":-2}", lua(3).get(0));
    }

    @Test
    public void shareSendsTextToChatOrTimeline() {
        start();
        installWeChat();
        SdkActivity.sdkShare("{\"type\":\"text\",\"description\":\"hello\",\"inScene\":0}");
        Intent chat = nextStarted();
        assertEquals("hello", chat.getStringExtra("text"));
        // inScene 0 sends to a chat and 1 to the timeline, passed on as the scene extra.
        assertEquals(0, chat.getIntExtra("scene", -1));
        SdkActivity.sdkShare("{\"type\":\"text\",\"description\":\"hello\",\"inScene\":1}");
        assertEquals(1, nextStarted().getIntExtra("scene", -1));
        // Without inScene no request is sent.
        SdkActivity.sdkShare("{\"type\":\"text\",\"description\":\"hello\"}");
        assertNull(nextStarted());
    }

    @Test
    public void shareScalesAWideImageAndItsThumbnail() throws Exception {
        start();
        installWeChat();
        File image = new File(activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // From 2560 by 1440 the image goes to 1280 by 720, and the thumbnail to width 150 with
            // height 1440 * 150 / 2560 = 84.375, which gives 84.
            Bitmap.createBitmap(2560, 1440, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SdkActivity.sdkShare("{\"type\":\"img\",\"imagePath\":\"" + image + "\",\"inScene\":0}");
        Intent request = nextStarted();
        assertSize(1280, 720, request.getByteArrayExtra("imageData"));
        assertSize(150, 84, request.getByteArrayExtra("thumbData"));
    }

    @Test
    public void shareSendsAPageWithAThumbnailFromTheAssets() {
        start();
        installWeChat();
        SdkActivity.sdkShare("{\"type\":\"url\",\"url\":\"https://example.com/room\",\"title\":\"t\","
                + "\"description\":\"d\",\"imagePath\":\"share_thumb.png\",\"inScene\":0}");
        Intent request = nextStarted();
        assertEquals("https://example.com/room", request.getStringExtra("webpageUrl"));
        assertSize(120, 120, request.getByteArrayExtra("thumbData"));
    }

    private static void assertSize(int width, int height, byte[] data) {
        // Decodes the bytes and compares width and height in one assertion.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        assertArrayEquals(new int[] {width, height}, new int[] {bitmap.getWidth(), bitmap.getHeight()});
    }

    @Test
    public void payWithoutWeChatGivesMinus98() {
        start();
        SdkActivity.sdkPay(9, "{\"prepayId\":\"p1\"}");
        assertEquals(Arrays.asList("<- {\"errCode\":-98}", "released"), lua(9));
        assertNull(nextStarted());
    }

    @Test
    public void payRequestAndItsReplyReachLuaOnce() {
        start();
        installWeChat();
        SdkActivity.sdkPay(9, "{\"partnerId\":\"pa\",\"prepayId\":\"pr\",\"nonceStr\":\"n\","
                + "\"timeStamp\":\"1\",\"sign\":\"s\"}");
        Intent request = nextStarted();
        assertEquals("pr", request.getStringExtra("prepayId"));
        assertEquals("pa", request.getStringExtra("partnerId"));
        // packageValue is always Sign=WXPay; the JSON does not set it.
        assertEquals("Sign=WXPay", request.getStringExtra("packageValue"));
        assertEquals("s", request.getStringExtra("sign"));
        // Lua hears nothing until WeChat replies.
        assertEquals(Arrays.asList(), lua(9));

        reply(WXPayEntryActivity.class, new Intent().putExtra("errCode", 0));
        // The second reply is ignored; only errCode 0 and the release reach Lua.
        reply(WXPayEntryActivity.class, new Intent().putExtra("errCode", -1));
        assertEquals(Arrays.asList("<- {\"errCode\":0}", "released"), lua(9));
    }
}
