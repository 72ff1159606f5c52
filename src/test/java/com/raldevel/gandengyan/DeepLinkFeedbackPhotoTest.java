/*
 * Checks three SdkActivity features through its static Lua entry points: a launch deep link held
 * until Lua registers for links, the feedback screen and its extra info, and the photo flow from a
 * chooser dialog through a gallery pick and crop or a camera capture. What Lua receives is read
 * from the bridge log with lua(fn), and started activities are taken with nextStarted.
 * MediaStoreProvider answers the media store call made for a camera capture's file.
 */
package com.raldevel.gandengyan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.raldevel.gandengyan.ui.SdkActivity;

import java.io.File;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

public class DeepLinkFeedbackPhotoTest extends GameCase {

    @Test
    public void aLaunchLinkIsHeldUntilLuaAsksThenLaterLinksGoStraightOn() {
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("gandengyan://gandengyan?room=8")));
        // Before sdkMLink registers function 5, the launch link reaches no Lua function.
        assertEquals(Arrays.asList(), lua(5));
        SdkActivity.sdkMLink(5);
        // Registering hands over the held launch link.
        assertEquals(Arrays.asList("<- gandengyan://gandengyan?room=8"), lua(5));
        // Cycling the lifecycle after each new intent gives the activity the resume that follows a
        // link opened from outside.
        controller.pause().stop().restart().resume();

        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("gandengyan://gandengyan?room=9")));
        controller.pause().stop().restart().resume();
        // A link with another host is ignored, so only room=9 is added to the list checked below.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("gandengyan://other?room=10")));
        controller.pause().stop().restart().resume();
        assertEquals(Arrays.asList("<- gandengyan://gandengyan?room=8", "<- gandengyan://gandengyan?room=9"), lua(5));
    }

    @Test
    public void feedbackOpensTheScreenWithTheKeyAndAttachesValidInfoOnly() {
        start();
        SdkActivity.sdkFeedback("{\"uid\":\"42\"}");
        // The feedback screen gets the app key as its appKey extra.
        assertEquals("YOUR_FEEDBACK_APPKEY", nextStarted().getStringExtra("appKey"));
        // Info that parses as JSON is logged under FeedbackAPI with an appExtInfo prefix.
        assertEquals("appExtInfo: {\"uid\":\"42\"}", ShadowLog.getLogsForTag("FeedbackAPI").get(0).msg);

        // An empty string and text that is not JSON still open the screen, but attach nothing, so
        // the FeedbackAPI log keeps its single line.
        SdkActivity.sdkFeedback("");
        SdkActivity.sdkFeedback("not json");
        assertEquals("YOUR_FEEDBACK_APPKEY", nextStarted().getStringExtra("appKey"));
        assertEquals("YOUR_FEEDBACK_APPKEY", nextStarted().getStringExtra("appKey"));
        assertEquals(1, ShadowLog.getLogsForTag("FeedbackAPI").size());
    }

    /**
     * Runs pending main-looper work first so a dialog posted by sdkTakePhoto is shown before the
     * latest dialog is read.
     */
    private static AlertDialog dialog() {
        idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void photoFromTheGalleryIsCroppedAndSaved() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        start();
        SdkActivity.sdkTakePhoto(4);
        // Item 0 of the chooser picks from the gallery; item 1 takes a photo, as camera shows.
        shadowOf(dialog()).clickOnItem(0);
        idle();
        Intent pick = nextStarted();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/1");
        // The picked image's uri comes back as the result data, and the next started activity is
        // the crop of that same uri.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

        Intent crop = nextStarted();
        assertEquals(picked, crop.getData());
        // The crop is asked for 128 by 128 pixels.
        assertEquals(128, crop.getIntExtra("outputX", 0));
        assertEquals(128, crop.getIntExtra("outputY", 0));
        // a crop screen that answers OK with no intent leaves the request open
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);
        Bitmap cropped = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
        // The cropped bitmap arrives in the "data" extra of the result.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

        // Lua's reply is JSON after the "<- " prefix: success true and a .jpg path whose saved
        // image keeps the crop's 128-pixel width.
        JSONObject result = new JSONObject(lua(4).get(0).substring("<- ".length()));
        assertTrue(result.getBoolean("success"));
        String saved = result.getString("filepath");
        assertTrue(saved.endsWith(".jpg"));
        assertEquals(128, BitmapFactory.decodeFile(saved).getWidth());
    }

    /** The device's media store, which Android asks to scan a capture's file (targetSdk < 30). */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return scanned;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The other operations return null or 0.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Lua asks for a photo and the player picks the camera: the capture request. */
    private static Intent camera(int cb) {
        SdkActivity.sdkTakePhoto(cb);
        // Item 1 of the chooser is the camera.
        shadowOf(dialog()).clickOnItem(1);
        idle();
        return nextStarted();
    }

    @Test
    public void photoFromTheCameraIsCapturedIntoAFileOrFailsWithoutStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registered under the media store's authority so the capture's call reaches
        // MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        start();
        Intent capture = camera(4);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // With storage mounted, the capture file ends in _c.jpg and already exists before the
        // camera answers.
        assertTrue(output.getPath().endsWith("_c.jpg"));
        assertTrue(new File(output.getPath()).exists());
        // A cancelled capture gives success false with an empty filepath.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertEquals("<- {\"success\":false,\"filepath\":\"\"}", lua(4).get(0));

        // With storage removed, the capture file is placed in the app's cache dir instead.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        capture = camera(6);
        output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(output.getPath().startsWith(activity.getCacheDir().getPath()));
        // There even an OK result fails, and function 6 is released after the answer.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("<- {\"success\":false,\"filepath\":\"\"}", "released"), lua(6));
    }

    @Test
    public void photoCancelledOrWithoutCallbackGivesNothing() {
        start();
        SdkActivity.sdkTakePhoto(4);
        // The dialog's negative button cancels: Lua gets the failure and function 4 is released.
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(Arrays.asList("<- {\"success\":false,\"filepath\":\"\"}", "released"), lua(4));

        // With callback 0 no new chooser is shown; the latest dialog is still the dismissed one.
        SdkActivity.sdkTakePhoto(0);
        assertFalse(dialog().isShowing());
    }
}
