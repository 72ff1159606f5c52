package com.raldevel.gandengyan;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.raldevel.gandengyan.ui.SdkActivity;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: plays the game's part. Starts SdkActivity, then plays the script named by -Dlua=, one
 * Lua call a line: "method [int] [rest of the line as one string]", "wait MS", "#" a comment.
 * -Dlink= gives the launching intent's data. What Lua receives is logged by the engine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LuaHost {

    @Test
    public void play() throws Exception {
        // Streams every log line to standard output, so what Lua receives shows as the script
        // plays.
        ShadowLog.stream = System.out;
        // Mounted storage sends voice and photo to the external paths.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        String link = System.getProperty("link", "");
        if (!link.isEmpty()) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        }
        ActivityController<SdkActivity> controller = Robolectric.buildActivity(SdkActivity.class, intent).setup();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("lua")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // At most two parts: the method or "wait", and the rest of the line.
            String[] words = line.split("\\s+", 2);
            String rest = words.length > 1 ? words[1] : "";
            if (words[0].equals("wait")) {
                long ms = Long.parseLong(rest);
                // Real sleep lets other threads, such as the OSS SDK's, finish; then the looper
                // clock moves on by the same amount.
                Thread.sleep(ms);
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
            } else {
                call(words[0], rest);
            }
            // Work posted by each call runs before the next line.
            shadowOf(getMainLooper()).idle();
        }
        controller.pause().stop().destroy();
    }

    /** Calls a public static method of SdkActivity as the Lua bridge would. */
    private static void call(String name, String rest) throws Exception {
        // Only public static methods qualify. getMethods gives no fixed order, so with overloads
        // of one name any of them may be called.
        for (Method method : SdkActivity.class.getMethods()) {
            if (!method.getName().equals(name) || !Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                // Each int parameter takes the next word: "sdkVoice 3 {...}" gives 3 and the JSON
                // string.
                if (types[i] == int.class) {
                    String[] words = rest.split("\\s+", 2);
                    args[i] = Integer.parseInt(words[0]);
                    rest = words.length > 1 ? words[1] : "";
                } else {
                    // Any other parameter gets the whole rest of the line.
                    args[i] = rest;
                }
            }
            method.invoke(null, args);
            return;
        }
        // No public static method of that name.
        throw new NoSuchMethodException("SdkActivity." + name);
    }
}
