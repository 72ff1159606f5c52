/*
 * Tests the voice recorder and OSS transfers through sdkVoice and sdkAliyun, where flag picks the
 * action: for voice 1 starts and 2 stops; for Aliyun 1 sets the endpoint and credentials, 2
 * uploads and 3 downloads. Each answer is JSON after "<- " in the Lua log, and reply reads the
 * first one. OSS answers arrive on another thread, so they are polled with awaitLua against an
 * OssServer on a free port.
 */
package com.raldevel.gandengyan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.raldevel.gandengyan.ui.SdkActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import oss.OssServer;

public class VoiceAndOssTest extends GameCase {

    /**
     * Reads only the first answer; it throws if Lua has received nothing yet.
     */
    private static JSONObject reply(int fn) throws Exception {
        return new JSONObject(lua(fn).get(0).substring("<- ".length()));
    }

    @Test
    public void voicePressAndReleaseGiveTheRecording() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        start();
        File dir = new File(activity.getCacheDir(), "voice");
        // Flag 1 starts recording into the given folder and answers at once with errorCode 0, time
        // 0 and the new .amr path.
        SdkActivity.sdkVoice(3, "{\"flag\":1,\"path\":\"" + dir + "\"}");
        JSONObject pressed = reply(3);
        assertEquals(0, pressed.getInt("errorCode"));
        assertEquals(0, pressed.getInt("time"));
        File file = new File(pressed.getString("path"));
        assertEquals(dir, file.getParentFile());
        assertTrue(file.getName().endsWith(".amr"));

        // Robolectric's recorder writes no audio: the bytes stand for the microphone's
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        // Sleeping past one second makes the stop's time at least 1.
        Thread.sleep(1100);
        SdkActivity.sdkVoice(4, "{\"flag\":2}");
        JSONObject released = reply(4);
        assertEquals(file.getPath(), released.getString("path"));
        assertTrue(released.getInt("time") >= 1);
        // A successful stop has no errorCode key at all.
        assertFalse(released.has("errorCode"));
    }

    @Test
    public void voiceReleasedAtOnceOrWithoutStorageFails() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        start();
        SdkActivity.sdkVoice(3, "{\"flag\":1,\"path\":\"" + activity.getCacheDir() + "\"}");
        File file = new File(reply(3).getString("path"));
        // Stopping at once gives -3, and the recording's file is deleted.
        SdkActivity.sdkVoice(4, "{\"flag\":2}");
        assertEquals(-3, reply(4).getInt("errorCode"));
        assertFalse(file.exists());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // Without storage, starting a recording gives -2.
        SdkActivity.sdkVoice(5, "{\"flag\":1,\"path\":\"" + activity.getCacheDir() + "\"}");
        assertEquals(-2, reply(5).getInt("errorCode"));
    }

    /** The OSS SDK answers on its own thread, so this waits for the Lua log line. */
    private static List<String> awaitLua(int fn) throws InterruptedException {
        // Polls up to 400 times 50 ms, about 20 seconds, then returns whatever arrived, which may
        // be empty so get(0) fails.
        for (int i = 0; i < 400 && lua(fn).isEmpty(); i++) {
            Thread.sleep(50);
        }
        return lua(fn);
    }

    /** Starts the game and points the OSS client at the stand-in. */
    private void startWithOss(OssServer server) {
        start();
        // Flag 1 points the client at the local server and sets the credentials.
        SdkActivity.sdkAliyun(1, "{\"flag\":1,\"endpoint\":\"http://127.0.0.1:" + server.getPort()
                + "\",\"accessKeyId\":\"id\",\"accessKeySecret\":\"secret\",\"securityToken\":\"token\"}");
    }

    @Test
    public void ossUploadsAndDownloads() throws Exception {
        // Port 0 lets the server pick a free port, read back with getPort.
        OssServer server = new OssServer(0);
        try {
            startWithOss(server);
            File voice = new File(activity.getCacheDir(), "a.amr");
            byte[] bytes = "voice bytes".getBytes(StandardCharsets.UTF_8);
            Files.write(voice.toPath(), bytes);

            SdkActivity.sdkAliyun(2, "{\"flag\":2,\"bucketName\":\"game\",\"objectKey\":\"v/a.amr\",\"path\":\"" + voice + "\"}");
            assertEquals("<- {\"errorCode\":0}", awaitLua(2).get(0));
            // The upload is stored on the server under /bucketName/objectKey.
            assertArrayEquals(bytes, server.object("/game/v/a.amr"));

            // The folder new does not exist yet; the download creates it, as the read below shows.
            File copy = new File(activity.getCacheDir(), "new/b.amr");
            SdkActivity.sdkAliyun(3, "{\"flag\":3,\"bucketName\":\"game\",\"objectKey\":\"v/a.amr\",\"path\":\"" + copy + "\"}");
            assertEquals("<- {\"errorCode\":0}", awaitLua(3).get(0));
            assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));

            SdkActivity.sdkAliyun(4, "{\"flag\":3,\"bucketName\":\"game\",\"objectKey\":\"none\",\"path\":\"" + copy + "\"}");
            // A missing key gives the HTTP status 404 as errorCode.
            assertEquals("<- {\"errorCode\":404}", awaitLua(4).get(0));
        } finally {
            server.stop();
        }
    }

    @Test
    public void ossDownloadsInFlightTogetherEachAnswerTheirOwnCallback() throws Exception {
        OssServer server = new OssServer(0);
        try {
            startWithOss(server);
            // Two 4 MiB bodies (4 << 20 = 4194304 bytes), filled with 'a' and 'b', so each copy
            // shows which object it received.
            byte[][] bodies = {new byte[4 << 20], new byte[4 << 20]};
            File[] copies = new File[2];
            for (int i = 0; i < 2; i++) {
                Arrays.fill(bodies[i], (byte) ('a' + i));
                File file = new File(activity.getCacheDir(), i + ".amr");
                Files.write(file.toPath(), bodies[i]);
                SdkActivity.sdkAliyun(2 + i, "{\"flag\":2,\"bucketName\":\"game\",\"objectKey\":\"" + i + "\",\"path\":\"" + file + "\"}");
                assertEquals("<- {\"errorCode\":0}", awaitLua(2 + i).get(0));
                copies[i] = new File(activity.getCacheDir(), "copy" + i);
            }
            // Both downloads start before either is awaited, so they run together, and each
            // callback must get its own object's bytes.
            SdkActivity.sdkAliyun(4, "{\"flag\":3,\"bucketName\":\"game\",\"objectKey\":\"0\",\"path\":\"" + copies[0] + "\"}");
            SdkActivity.sdkAliyun(5, "{\"flag\":3,\"bucketName\":\"game\",\"objectKey\":\"1\",\"path\":\"" + copies[1] + "\"}");
            for (int i = 0; i < 2; i++) {
                assertEquals("<- {\"errorCode\":0}", awaitLua(4 + i).get(0));
                assertArrayEquals(bodies[i], Files.readAllBytes(copies[i].toPath()));
            }
        } finally {
            server.stop();
        }
    }

    @Test
    public void ossWithNothingListeningGivesMinus1() throws Exception {
        OssServer server = new OssServer(0);
        // Stopping the server at once leaves a port with nothing listening; the configure call
        // gives only the endpoint.
        server.stop();
        start();
        SdkActivity.sdkAliyun(1, "{\"flag\":1,\"endpoint\":\"http://127.0.0.1:" + server.getPort() + "\"}");
        SdkActivity.sdkAliyun(2, "{\"flag\":3,\"bucketName\":\"game\",\"objectKey\":\"k\",\"path\":\""
                + new File(activity.getCacheDir(), "k") + "\"}");
        // A failed connection is reported as -1.
        assertEquals("<- {\"errorCode\":-1}", awaitLua(2).get(0));
    }
}
