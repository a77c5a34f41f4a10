/*
 * Turns the int states reported by VoiceRecordButton into RecordListener calls. State 10 starts a
 * recording; any later state while recording ends it as a finish, a too-short recording or a
 * cancel. A delayed task ends a recording by itself after maxRecordTime seconds, and a text hint
 * added to the given root shows only while recording.
 */
package vchat.faceme.message.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import vchat.faceme.message.R;

/**
 * The hold-to-talk button of the chat: a hold starts a recording, a release ends it (too short when under the
 * shortest length), a release outside cancels it, and the longest length ends it by itself. While recording, a
 * hint is shown over the conversation.
 */
public class VoiceView extends VoiceRecordButton {
    private int minRecordTime;
    private int maxRecordTime;
    private RelativeLayout rootView;
    private TextView hint;
    private RecordListener recordListener;
    private boolean recording;
    /**
     * A single instance, so removeCallbacks can take back the posted timeout.
     */
    private final Runnable maxReached = this::finishRecord;

    public interface RecordListener {
        void onTooShort();

        void onFinish();

        void onStart();

        void onCancel();

        void onStateReset();
    }

    public VoiceView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The base button's events go through onRecordEvent; setRecordListener below sets this
        // class's own listener, not the base one.
        super.setRecordListener(this::onRecordEvent);
    }

    public void setMinRecordTime(int seconds) {
        minRecordTime = seconds;
    }

    public void setMaxRecordTime(int seconds) {
        maxRecordTime = seconds;
    }

    /** The hint is put into root, offsetPx above its bottom. */
    public void init(Activity activity, RelativeLayout root, int offsetPx, android.view.View panel) {
        rootView = root;
        hint = new TextView(activity);
        hint.setText(R.string.chat_voice_recording);
        hint.setGravity(Gravity.CENTER);
        hint.setVisibility(GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.bottomMargin = offsetPx;
        root.addView(hint, params);
    }

    public void setRecordListener(RecordListener listener) {
        recordListener = listener;
    }

    /** Drops the press under way without telling the listener. */
    public void resetRecord() {
        // Taking back the pending timeout keeps it from ending a later recording early.
        removeCallbacks(maxReached);
        recording = false;
        showHint(false);
        getRecordBtn().setPressed(false);
    }

    private void onRecordEvent(int state) {
        // Without a listener every state is ignored, so recording never turns true and no timeout
        // is posted.
        if (recordListener == null) {
            return;
        }
        if (state == 10) {
            recording = true;
            showHint(true);
            recordListener.onStart();
            // Checked again because onStart may call resetRecord. With maxRecordTime 60 the
            // timeout fires after 60000 ms; 0 or less means no limit.
            if (recording && maxRecordTime > 0) {
                postDelayed(maxReached, maxRecordTime * 1000L);
            }
        } else if (recording) {
            removeCallbacks(maxReached);
            recording = false;
            showHint(false);
            // 11 reports a finish, 13 a too-short recording, and any other state a cancel.
            if (state == 11) {
                recordListener.onFinish();
            } else if (state == 13) {
                recordListener.onTooShort();
            } else {
                recordListener.onCancel();
            }
        }
    }

    private void finishRecord() {
        // Skipped when a state or a reset has already ended the recording.
        if (recording) {
            recording = false;
            showHint(false);
            recordListener.onFinish();
        }
    }

    private void showHint(boolean show) {
        if (hint != null) {
            hint.setVisibility(show ? VISIBLE : GONE);
        }
    }
}
