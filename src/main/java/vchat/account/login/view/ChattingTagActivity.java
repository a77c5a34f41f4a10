/*
 * initData builds one radio button per chat tag from the config and wires the record button to
 * AudioRecorderUtils. When a recording stops, onStop passes the file, its rounded length and the
 * checked tag to upload. upload sends the file on an io thread; back on the main thread it sets
 * the result and finishes the screen. The tag id travels through the radio button id, so the two
 * must stay in step.
 */
package vchat.account.login.view;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.android.arouter.facade.annotation.Route;

import java.io.File;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import vchat.account.R;
import vchat.common.audio.AudioRecorderUtils;
import vchat.common.base.view.TitleBaseActivity;
import vchat.common.entity.ChatTag;
import vchat.common.helper.PermissionHelper;
import vchat.common.manager.ConfigManager;
import vchat.common.manager.UploadManager;
import vchat.common.widget.CommonToast;
import vchat.faceme.message.widget.VoiceRecordButton;

/**
 * A web page's voice recorder: pick one of the config's chat tags, hold to record; the clip is uploaded and the
 * screen answers RESULT_OK with local_file_path, remote_url, tag_id, audio_duration (s) and audio_size (bytes).
 */
@Route(path = "/account/login/chatting_tag")
public class ChattingTagActivity extends TitleBaseActivity<Object> {
    private static final String MICROPHONE = "android.permission-group.MICROPHONE";
    private final AudioRecorderUtils recorder = new AudioRecorderUtils();
    private RadioGroup tags;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chatting_tag;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        getTitleView().setTitleText(getString(R.string.chatting_tag_title));
        tags = findViewById(R.id.tags);
        List<ChatTag> chatTags = ConfigManager.getInstance().getConfig().chatTags;
        if (chatTags != null) {
            for (ChatTag tag : chatTags) {
                RadioButton button = new RadioButton(this);
                // The view id is the tag id plus one, and onStop subtracts one to get it back: tag
                // 4 gives button 5, which gives tag_id 4.
                button.setId((int) tag.getId() + 1);
                button.setText(tag.getName());
                tags.addView(button);
            }
            if (!chatTags.isEmpty()) {
                // The first tag is checked, so a tag is selected before any recording starts.
                tags.check((int) chatTags.get(0).getId() + 1);
            }
        }
        PermissionHelper permissions = new PermissionHelper(this);
        recorder.setOnAudioStatusUpdateListener(new AudioRecorderUtils.OnAudioStatusUpdateListener() {
            @Override
            public void onUpdate(double db, long currentTime) {
            }

            @Override
            public void onStop(String file, long length) {
                // length is divided by 1000 and rounded to whole seconds, e.g. 2600 gives 3. With
                // nothing checked, the id is -1 and tag_id becomes -2.
                upload(new File(file), (int) Math.round(length / 1000.0), tags.getCheckedRadioButtonId() - 1);
            }
        });
        VoiceRecordButton record = findViewById(R.id.record);
        record.setRecordListener(state -> {
            // State 10 starts recording once the microphone permission is held, or else asks for
            // the permission without recording. State 11 stops the recording, which leads to
            // onStop and upload. Any other state cancels, and state 13 also shows a too-short
            // toast.
            if (state == 10) {
                if (permissions.hasPermissions(MICROPHONE)) {
                    recorder.startRecord();
                } else {
                    permissions.request(MICROPHONE);
                }
            } else if (state == 11) {
                recorder.stopRecord();
            } else {
                recorder.cancelRecord();
                if (state == 13) {
                    CommonToast.show(getString(R.string.common_time_to_short));
                }
            }
        });
    }

    private void upload(File file, int seconds, int tagId) {
        Schedulers.io().scheduleDirect(() -> {
            String url;
            try {
                // On a failed upload the message is shown as a toast and no result is set.
                url = UploadManager.uploadFile(file);
            } catch (Exception e) {
                CommonToast.show(e.getMessage());
                return;
            }
            // setResult and finish run on the main thread.
            AndroidSchedulers.mainThread().scheduleDirect(() -> {
                setResult(RESULT_OK, new Intent().putExtra("local_file_path", file.getAbsolutePath())
                        .putExtra("remote_url", url).putExtra("tag_id", tagId)
                        .putExtra("audio_duration", seconds).putExtra("audio_size", (int) file.length()));
                finish();
            });
        });
    }
}
