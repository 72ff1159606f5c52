/*
 * Base for the SdkActivity tests: start builds the activity through setup, which runs create,
 * start and resume, and keeps the controller so shutDown can pause, stop and destroy it after each
 * test. The static helpers read Robolectric's shared state: lua filters the bridge log by function
 * id, nextStarted takes started intents newest first, and installWeChat registers the WeChat
 * package.
 */
package com.raldevel.gandengyan;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.raldevel.gandengyan.ui.SdkActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLog.LogItem;

/**
 * Starts SdkActivity through its real start-up and reads what Lua receives from the engine
 * stand-in's log.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameCase {
    protected ActivityController<SdkActivity> controller;
    protected SdkActivity activity;

    protected void start(Intent intent) {
        controller = Robolectric.buildActivity(SdkActivity.class, intent).setup();
        activity = controller.get();
    }

    protected void start() {
        start(new Intent(Intent.ACTION_MAIN));
    }

    @After
    public void shutDown() {
        // A test that never calls start leaves controller null.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    protected static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** The engine stand-in's log lines for Lua function fn, e.g. "<- {...}" and "released". */
    protected static List<String> lua(int fn) {
        List<String> lines = new ArrayList<>();
        // The trailing space keeps function 5 from matching lines for function 50.
        String prefix = "function " + fn + " ";
        for (LogItem item : ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge")) {
            if (item.msg.startsWith(prefix)) {
                // Keeps the text after the prefix, so "function 5 <- x" gives "<- x".
                lines.add(item.msg.substring(prefix.length()));
            }
        }
        return lines;
    }

    protected static void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    /** The latest activity started and not taken yet. */
    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
