/*
 * Wraps MediaRecorder for one recording at a time. startRecord creates the file and recorder, then
 * starts a main-thread loop that reports loudness and elapsed time every 100 ms. stopRecord and
 * cancelRecord end it through releaseRecorder, which stops the loop before freeing the recorder. A
 * non-null mediaRecorder marks a recording in progress, and the listener is read at each call.
 */
package com.garteto.piano;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Records the microphone into a new file in MainActivity.PATH, named by the time it starts.
 */
public class AudioRecoderUtils {
    private static final String TAG = "AudioRecoderUtils";
    private static final int UPDATE_INTERVAL = 100;

    private MediaRecorder mediaRecorder;
    private String filePath;
    private long startTime;
    private OnAudioStatusUpdateListener audioStatusUpdateListener;
    /**
     * The update loop and its listener calls run on the UI thread, whatever thread starts the
     * recording.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable updateMicStatus = new Runnable() {
        @Override
        public void run() {
            if (mediaRecorder == null) {
                return;
            }
            // getMaxAmplitude gives the peak since its previous call. It becomes decibels as
            // 20·log10, e.g. 1000 gives 60, while 0 or 1 gives 0, so log10 of zero is never taken.
            int ratio = mediaRecorder.getMaxAmplitude();
            double db = ratio > 1 ? 20 * Math.log10(ratio) : 0;
            if (audioStatusUpdateListener != null) {
                audioStatusUpdateListener.onUpdate(db, SystemClock.uptimeMillis() - startTime);
            }
            // Reposts itself until releaseRecorder removes it.
            handler.postDelayed(this, UPDATE_INTERVAL);
        }
    };

    public void setOnAudioStatusUpdateListener(OnAudioStatusUpdateListener listener) {
        audioStatusUpdateListener = listener;
    }

    public void startRecord() {
        File dir = new File(MainActivity.PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Named by epoch milliseconds, so each start gets a new file. PATH is used as a prefix, so
        // it must end with a separator.
        filePath = MainActivity.PATH + System.currentTimeMillis() + ".amr";
        try {
            // The file exists before the recorder writes into it.
            new File(filePath).createNewFile();
            // MediaRecorder needs this order: source, output format, encoder, output file,
            // prepare, start. A step out of order throws IllegalStateException.
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setOutputFile(filePath);
            mediaRecorder.prepare();
            mediaRecorder.start();
            // Elapsed time counts from here, after start has succeeded.
            startTime = SystemClock.uptimeMillis();
            if (audioStatusUpdateListener != null) {
                audioStatusUpdateListener.onStartRecord();
            }
            handler.post(updateMicStatus);
        } catch (IOException | RuntimeException e) {
            // Any failure, including an IOException from createNewFile or prepare, frees the
            // half-built recorder, and the listener gets no callback.
            Log.e(TAG, "startRecord failed", e);
            releaseRecorder();
        }
    }

    public void stopRecord() {
        if (mediaRecorder == null) {
            return;
        }
        // Released before onStop, so the file is finished when the listener gets its path.
        releaseRecorder();
        if (audioStatusUpdateListener != null) {
            audioStatusUpdateListener.onStop(filePath);
        }
    }

    public void cancelRecord() {
        if (mediaRecorder == null) {
            return;
        }
        releaseRecorder();
        // Unlike stopRecord, this deletes the file and tells no listener.
        new File(filePath).delete();
    }

    private void releaseRecorder() {
        // The loop is removed first, so it cannot query a released recorder.
        handler.removeCallbacks(updateMicStatus);
        if (mediaRecorder != null) {
            try {
                // stop throws when nothing valid was recorded, e.g. when it is called right after
                // start. The error is logged and release still runs.
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                Log.w(TAG, "stop failed", e);
            }
            mediaRecorder.release();
            // Null marks that no recording is running, so a second stop or cancel returns early.
            mediaRecorder = null;
        }
    }

    public interface OnAudioStatusUpdateListener {
        void onStartRecord();

        void onUpdate(double db, long time);

        void onStop(String filePath);
    }
}
