/*
 * Checks SdkActivity's start-up wiring, the home action and logging through its static entry
 * points, reading started intents newest first with nextStarted and Lua replies with lua.
 */
package com.raldevel.gandengyan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.raldevel.gandengyan.ui.SdkActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class SdkActivityTest extends GameCase {

    @Test
    public void launchRegistersWeChatFeedbackAndTheLinkRoute() {
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("gandengyan://gandengyan?room=1")));
        // WeChat is installed after launch, yet the share below still starts WeChat's activity.
        installWeChat();
        SdkActivity.sdkShare("{\"type\":\"text\",\"description\":\"hi\",\"inScene\":0}");
        SdkActivity.sdkFeedback("");
        SdkActivity.sdkMLink(5);
        idle();
        // Feedback was started last, so nextStarted returns it before the share request.
        assertEquals("YOUR_FEEDBACK_APPKEY", nextStarted().getStringExtra("appKey"));
        assertEquals("YOUR_WECHAT_APP_ID", nextStarted().getStringExtra("appId"));
        assertEquals(Arrays.asList("<- gandengyan://gandengyan?room=1"), lua(5));
    }

    @Test
    public void backHomeStartsTheLauncherAndKeepsTheGame() {
        start();
        SdkActivity.sdkBackHome();
        Intent home = nextStarted();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        // The flags must be exactly CLEAR_TOP, and the game activity is not finishing.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void printLogs() {
        start();
        SdkActivity.androidPrint("x");
        // The message goes out under the tag TAG with an androidPrint: prefix.
        assertEquals("androidPrint: x", ShadowLog.getLogsForTag("TAG").get(0).msg);
    }
}
