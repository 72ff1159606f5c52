package com.raldevel.gandengyan.helper;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Records AMR from the microphone into a file named by the current time, in the folder given to
 * startRecording.
 */
public class RecorderHelper {
    private final String TAG = this.getClass().getSimpleName();
    private MediaRecorder recorder;
    private long startTime;
    private File file;

    public void startRecording(Context context, String path) throws IOException {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The name is the start time in milliseconds, so every call writes a new file and leaves
        // earlier ones in the folder.
        file = new File(dir, System.currentTimeMillis() + ".amr");
        recorder = new MediaRecorder();
        // MediaRecorder needs this order: source, then output format, then encoder and output
        // file, all before prepare and start.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(file.getAbsolutePath());
        recorder.prepare();
        recorder.start();
        // Taken after start() returns, so time spent preparing is not counted.
        startTime = System.currentTimeMillis();
    }

    /**
     * Stops and releases the recorder.
     * @return the whole seconds recorded, 0 when nothing was recorded or stopping failed
     */
    public int stopRecoding() {
        if (recorder == null) {
            return 0;
        }
        // Measured before stop() and truncated to whole seconds: 1999 ms gives 1.
        int seconds = (int) ((System.currentTimeMillis() - startTime) / 1000);
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() fails when no audio was received, e.g. right after start
            Log.e(TAG, "stopRecoding: " + e.toString());
            seconds = 0;
        }
        // Runs even when stop() threw, so the recorder is always freed and isRecording turns
        // false.
        release();
        return seconds;
    }

    public void discardRecording() {
        // Returns at once when nothing is recording, so this also deletes the last file after an
        // earlier stop.
        stopRecoding();
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    private void release() {
        recorder.release();
        recorder = null;
    }

    public boolean isRecording() {
        return recorder != null;
    }

    public String getVoiceFilePath() {
        return file == null ? null : file.getAbsolutePath();
    }

    public long getVoiceFileSize() {
        // Also 0 after discardRecording, since File.length gives 0 for a missing file.
        return file == null ? 0 : file.length();
    }
}
