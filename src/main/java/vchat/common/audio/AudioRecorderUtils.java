/*
 * Records microphone audio into an AAC file in the cache's voice folder. startRecord opens a fresh
 * MediaRecorder and file, stopRecord ends it and hands the file and its length to the listener,
 * and cancelRecord ends it and deletes the file. The recorder and file path are shared by these
 * calls; release drops the recorder, so the next start begins without one.
 */
package vchat.common.audio;

import android.media.MediaRecorder;

import com.kevin.core.app.KlCore;
import com.kevin.core.utils.LogUtil;

import java.io.File;

/**
 * Records a voice message from the microphone into an AAC file of the app's cache.
 */
public class AudioRecorderUtils {
    private MediaRecorder recorder;
    private String filePath;
    private long startTime;
    private OnAudioStatusUpdateListener listener;

    public interface OnAudioStatusUpdateListener {
        /** db: the loudness now; currentTime: ms recorded so far. */
        void onUpdate(double db, long currentTime);

        /** The finished file and its length in ms. */
        void onStop(String file, long length);
    }

    public void setOnAudioStatusUpdateListener(OnAudioStatusUpdateListener listener) {
        this.listener = listener;
    }

    public void startRecord() {
        // A recorder left from an earlier start is released first, so only one is open at a time;
        // that earlier file is not deleted.
        release();
        File dir = new File(KlCore.getContext().getCacheDir(), "voice");
        dir.mkdirs();
        filePath = new File(dir, System.currentTimeMillis() + ".aac").getAbsolutePath();
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(filePath);
            recorder.prepare();
            recorder.start();
            // Set only once start succeeded, so the length stopRecord measures counts from here.
            startTime = System.currentTimeMillis();
        } catch (Exception e) {
            LogUtil.warn("audio", "cannot record: " + e);
            // After a failed start the recorder is null, so stopRecord returns 0 and the listener
            // hears nothing; filePath stays set, so cancelRecord still deletes the file.
            release();
        }
    }

    /** Stops and hands the file to the listener. */
    public long stopRecord() {
        if (recorder == null) {
            return 0L;
        }
        // Wall-clock length: started at 1000 ms and stopped at 4500 ms gives 3500.
        long length = System.currentTimeMillis() - startTime;
        try {
            // MediaRecorder.stop throws a RuntimeException when stop comes too soon after start;
            // the file is then deleted, 0 is returned and the listener is not called.
            recorder.stop();
        } catch (RuntimeException e) {
            LogUtil.warn("audio", "stop failed: " + e);
            release();
            new File(filePath).delete();
            filePath = null;
            return 0L;
        }
        // The recorder is released before the listener gets the file.
        release();
        if (listener != null) {
            listener.onStop(filePath, length);
        }
        return length;
    }

    /** Stops and deletes the file. */
    public void cancelRecord() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                LogUtil.warn("audio", "stop failed: " + e);
            }
            release();
        }
        if (filePath != null) {
            new File(filePath).delete();
            filePath = null;
        }
    }

    private void release() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }
}
