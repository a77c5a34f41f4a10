package vchat.faceme.message.provider;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.chad.library.adapter.base.BaseViewHolder;

import io.rong.imlib.model.MessageContent;

import java.io.File;
import java.util.List;

import vchat.common.greendao.im.base.BaseVoiceMessageBean;
import vchat.common.im.MessageFileDownloadManager;
import vchat.common.im.RongyunUtily;
import vchat.common.im.bean.DisplayMessage;
import vchat.common.util.SavePathUtils;
import vchat.common.util.TimeFormatUtil;
import vchat.common.util.VoicePlayerUtil;
import vchat.common.voice.manager.RoomManager;
import vchat.faceme.message.R;
import vchat.faceme.message.provider.base.BaseMessageItemProvider;
import vchat.faceme.message.view.adapter.ConversationAdapter;
import vchat.faceme.message.widget.ConversationActionPopupWindow;

/**
 * Renders voice message rows and owns the single playback state shared by all rows. playingView
 * and playingPosition always refer to the most recently started row.
 */
public class VoiceItemProvider extends BaseMessageItemProvider {
    AudioManager audioManager;

    LottieAnimationView playingView = null;
    /**
     * -1 means nothing is playing. The completion callback in playFile resets it to -1.
     */
    int playingPosition = -1;//当前播放的 positon，没有播放为 -1

    public VoiceItemProvider(ConversationAdapter adapter) {
        super();
        this.adapter = adapter;
        bindAdapter(adapter);
    }

    /**
     * State codes: 1 is set when playback starts and 4 when it is stopped or completes. Only one
     * row's state view is kept active at a time.
     */
    private void updatePlayState(int position, DisplayMessage message, int state) {
        LottieAnimationView curView = null;
        if (message.getMessageDirection() == DisplayMessage.DisplayMessageDirection.RECEIVE) {
            curView = (LottieAnimationView) adapter.getViewByPosition(position, R.id.iv_receive_state);
        } else {
            curView = (LottieAnimationView) adapter.getViewByPosition(position, R.id.iv_send_state);
        }
        // A different row's view that was active before is reset to progress 0, so two rows never
        // both show playback.
        if (playingView != null) {
            if (curView != playingView) {
                playingView.cancelAnimation();
                playingView.setProgress(0f);
            }
        }
        // The row is off screen or not bound yet. playingView keeps pointing at the old view.
        if (curView == null) {
            return;
        }
        playingView = curView;

        if (playingView != null) {
            switch (state) {
                case 1:
                    playingView.playAnimation();
                    break;
                case 2:
                    playingView.pauseAnimation();
                    break;
                case 3:
                    playingView.resumeAnimation();
                    break;
                case 4:
                    playingView.cancelAnimation();
                    //播放完成
                    playingView.setProgress(0f);
                    break;
                default:
                    playingView.cancelAnimation();
                    break;
            }
        }
    }

    /**
     * Binds one voice row. The received and sent layouts share this item, and the one not used is
     * hidden.
     */
    public void bindVoiceContent(final BaseViewHolder holder, final DisplayMessage message, final int position) {
        final BaseVoiceMessageBean voiceContent = (BaseVoiceMessageBean) message.getContent();
        String time = TimeFormatUtil.formatDuration(voiceContent.duration);
        // A row rebound while it is the recorded playing position goes through playVoiceMessage
        // again, so its new state view is picked up.
        if (playingPosition == position) {
            playVoiceMessage(message, position);
        }
        if (message.getMessageDirection() == DisplayMessage.DisplayMessageDirection.RECEIVE) {
            holder.setGone(R.id.layout_receiver, true);
            holder.setGone(R.id.layout_sender, false);
            holder.getView(R.id.ll_receive).setOnClickListener(view -> togglePlayback(message, holder, voiceContent, position, view));
            holder.getView(R.id.ll_receive).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (dataGet != null) {
                        dataGet.onMessageLongClick();
                    }
                    VoicePlayerUtil.getInstance().stop();

                    menuItems.clear();
                    menuItems.add(ACTION_PLAY);
                    menuItems.add(ACTION_DELETE);

                    ConversationActionPopupWindow window = new ConversationActionPopupWindow(mContext, menuItems, Gravity.START);
                    // extra 3 is passed through to onActionSelected for both menu menuItems.
                    window.show(holder.getView(R.id.ll_receive), SizeUtils.dp2px(10), index -> {
                        onActionSelected(menuItems.get(index), holder, message, position, 3);
                    });
                    popupWindow = window;
                    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            popupWindow = null;
                        }
                    });
                    return true;
                }
            });
            final TextView voiceLength = (TextView) holder.getView(R.id.tv_content_receive);
            // 时长越长，前面补的空格越多（最多 40 个）
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < voiceContent.duration; i++) {
                if (i >= 40) {
                    break;
                }
                sb.append(" ");
            }
            sb.append(time);
            voiceLength.setText(sb.toString());
        } else {
            holder.setGone(R.id.layout_receiver, false);
            holder.setGone(R.id.layout_sender, true);
            holder.getView(R.id.ll_send).setOnClickListener(view -> toggleVoicePlayback(message, voiceContent, holder, position, view));
            holder.getView(R.id.ll_send).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (dataGet != null) {
                        dataGet.onMessageLongClick();
                    }
                    VoicePlayerUtil.getInstance().stop();

                    menuItems.clear();
                    menuItems.add(ACTION_PLAY);
                    menuItems.add(ACTION_DELETE);

                    ConversationActionPopupWindow window = new ConversationActionPopupWindow(mContext, menuItems, Gravity.END);
                    window.show(holder.getView(R.id.ll_send), SizeUtils.dp2px(10), index -> {
                        onActionSelected(menuItems.get(index), holder, message, position, 3);
                    });
                    popupWindow = window;
                    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            popupWindow = null;
                        }
                    });
                    return true;
                }
            });
            final TextView voiceLength = (TextView) holder.getView(R.id.tv_content_send);
            // 时长越长，后面补的空格越多（最多 40 个）
            StringBuilder sb = new StringBuilder(time);
            for (int i = 0; i < voiceContent.duration; i++) {
                if (i >= 40) {
                    break;
                }
                sb.append(" ");
            }
            holder.setOnClickListener(R.id.send_state, v -> {
                // Resend is skipped while offline, and the tap is then simply ignored.
                if (!NetworkUtils.isConnected()) {
                    return;
                }
                resend(holder, message, position, null);
            });
            voiceLength.setText(sb.toString());
        }
    }

    /**
     * Requires audioManager, which is only set in convert. Calling this before any row is bound
     * fails.
     */
    @SuppressWarnings("deprecation")
    public void useEarpiece() {
        audioManager.setSpeakerphoneOn(false);
        // 设置声音模式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } else {
            audioManager.setMode(AudioManager.MODE_IN_CALL);
        }
    }

    /**
     * Same precondition as useEarpiece: audioManager is set in convert.
     */
    public void useSpeaker() {
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(true);
    }

    /**
     * Tap handler for received voice. The message is marked read locally and through RongyunUtily
     * before playback starts, and the unread dot is hidden.
     */
    public void togglePlayback(DisplayMessage message, BaseViewHolder holder, BaseVoiceMessageBean voiceContent, int position, View view) {
        // 播放语音消息
        useSpeaker();
        message.setReadTime(System.currentTimeMillis());
        message.getReceivedStatus().setRead();
        holder.setVisible(R.id.voice_unread, false);
        RongyunUtily.getInstance().setMessageReadTime(message, System.currentTimeMillis(), null);
        RongyunUtily.getInstance().setMessageReceivedStatus(message, null);
        // Tapping the clip that is already playing stops it. Any other tap starts this clip,
        // replacing whatever was playing.
        if (VoicePlayerUtil.getInstance().getMediaPlayer() != null
                && VoicePlayerUtil.getInstance().getMediaPlayer().isPlaying()
                && VoicePlayerUtil.getInstance().getPlayingPath().equals(voiceContent.getPlayPath())
        ) {
            VoicePlayerUtil.getInstance().stop();
            updatePlayState(holder.getLayoutPosition(), message, 4);
        } else {
            playVoiceMessage(message, position);
        }
    }

    /**
     * Tap handler for sent voice. It works the same as togglePlayback, but there is no unread dot
     * to hide.
     */
    public void toggleVoicePlayback(DisplayMessage message, BaseVoiceMessageBean content, BaseViewHolder holder, int position, View v) {
        // 语音播放
        useSpeaker();

        message.getReceivedStatus().setRead();
        message.setReadTime(System.currentTimeMillis());

        RongyunUtily.getInstance().setMessageReadTime(message, System.currentTimeMillis(), null);
        RongyunUtily.getInstance().setMessageReceivedStatus(message, null);

        if (VoicePlayerUtil.getInstance().getMediaPlayer() != null
                && VoicePlayerUtil.getInstance().getMediaPlayer().isPlaying()
                && VoicePlayerUtil.getInstance().getPlayingPath().equals(content.getPlayPath())
        ) { // stop voice playback
            VoicePlayerUtil.getInstance().stop();
            updatePlayState(holder.getLayoutPosition(), message, 4);
        } else { // start voice playback
            playVoiceMessage(message, position);
        }
    }


    /**
     * Kept as a field because the completion callback reads it later. Each playFile call
     * overwrites it.
     */
    private int messageIndex;

    /**
     * startSpeaking is balanced by stopSpeaking only when the auto-play chain ends with no further
     * unread clip.
     */
    public void playFile(String path, int position) {
        messageIndex = position;
        RoomManager.getInstance().startSpeaking();
        VoicePlayerUtil.getInstance().play(new File(path), (MediaPlayer mp1) -> {
            if (playingView != null) {
                playingView.cancelAnimation();
                playingView.setProgress(0);
            }
            playingPosition = -1;
            boolean isUnRead = true;
            // 播放完成后自动播放下一条未读的接收语音
            if (mData != null && mData.size() - 1 >= messageIndex) {
                for (int i = messageIndex + 1; i < mData.size(); i++) {
                    DisplayMessage message = mData.get(i);
                    MessageContent content = message.getContent();
                    if (message.getMessageDirection() == DisplayMessage.DisplayMessageDirection.RECEIVE
                            && message.getReadTime() == 0
                            && content instanceof BaseVoiceMessageBean
                    ) {
                        message.setReadTime(System.currentTimeMillis());
                        message.getReceivedStatus().setRead();
                        RongyunUtily.getInstance().setMessageReadTime(message, System.currentTimeMillis(), null);
                        RongyunUtily.getInstance().setMessageReceivedStatus(message, null);
                        // Notifies adapter position i + 1, one above the mData index i.
                        adapter.notifyItemChanged(i + 1);
                        isUnRead = false;
                        // This chains: that clip's completion runs this same scan from its own
                        // index.
                        playVoiceMessage(message, i);
                        break;
                    }
                }
            }
            if (isUnRead) {
                RoomManager.getInstance().stopSpeaking();
            }
        });
    }


    /**
     * Playback source order: uri, then local path, then download. playingPosition is set first,
     * even when no source exists and nothing plays.
     */
    public void playVoiceMessage(final DisplayMessage message, final int position) {
        playingPosition = position;
        final BaseVoiceMessageBean content = (BaseVoiceMessageBean) message.getContent();

        if (content.uri != null && new File(content.uri.getPath()).exists()) {
            playFile(content.uri.getPath(), position);
            updatePlayState(position, message, 1);
            return;
        }
        if (content.getLocalPath() != null && new File(content.getLocalPath().getPath()).exists()) {
            playFile(content.getLocalPath().getPath(), position);
            updatePlayState(position, message, 1);
            return;
        }
        if (content.getMediaUrl() == null) {
            return;
        }

        // The file goes to a download path with the ".acc" extension.
        String filePath = SavePathUtils.getDownloadFilePath(content.getMediaUrl().toString(), ".acc");
        MessageFileDownloadManager downloadmanager = new MessageFileDownloadManager();

        downloadmanager.download(content.getMediaUrl().toString(), filePath, new MessageFileDownloadManager.IMessageDownload() {
            @Override
            public void onSuccess(String path) {
                // The path is stored on the content, so the next play uses the local-path branch
                // with no download.
                content.setLocalPath(Uri.parse(path));
                playFile(content.getLocalPath().getPath(), position);
                updatePlayState(position, message, 1);
            }

            @Override
            public void onFailure(Throwable throwable) {

            }

            @Override
            public void onProgress(int done, int total) {

            }
        });
    }

    @Override
    public void convert(BaseViewHolder holder, DisplayMessage message, int position) {
        super.convert(holder, message, position);
        // Fetched on every bind. useEarpiece and useSpeaker depend on it.
        audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

        bindName(holder, message, position);
        bindLayouts(holder, holder.getView(R.id.ll_send), holder.getView(R.id.ll_receive), message, position);
        bindReadStatus(holder, message, position);
        bindSenderInfo(holder, message, position);
        bindVoiceContent(holder, message, position);
        bindContentStatus(holder, message);
    }

    @Override
    public void dismissPopupWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public boolean onActionSelected(String action, BaseViewHolder holder, DisplayMessage message, int position, int extra) {
        // Shared menuItems are handled by the base class first. Only ACTION_PLAY is handled here.
        if (super.onActionSelected(action, holder, message, position, extra)) {
            return true;
        }
        if (action.equals(ACTION_PLAY)) {
            BaseVoiceMessageBean voiceContent = (BaseVoiceMessageBean) message.getContent();
            // Playing from the menu routes audio to the earpiece, while taps use the speaker.
            useEarpiece();
            message.setReadTime(System.currentTimeMillis());
            message.getReceivedStatus().setRead();
            holder.setVisible(R.id.voice_unread, false);
            RongyunUtily.getInstance().setMessageReadTime(message, System.currentTimeMillis(), null);
            RongyunUtily.getInstance().setMessageReceivedStatus(message, null);
            // 播放语音消息
            if (VoicePlayerUtil.getInstance().getMediaPlayer() != null
                    && VoicePlayerUtil.getInstance().getMediaPlayer().isPlaying()
                    && VoicePlayerUtil.getInstance().getPlayingPath().equals(voiceContent.getPlayPath())
            ) {
                VoicePlayerUtil.getInstance().stop();
                updatePlayState(holder.getLayoutPosition(), message, 4);
            } else {
                if (message.getMessageDirection() == DisplayMessage.DisplayMessageDirection.RECEIVE) {
                    playVoiceMessage(message, position);
                } else {
                    playVoiceMessage(message, position);
                }
            }
            return true;
        }
        // Every action is reported as handled.
        return true;
    }

    @Override
    public int layout() {
        return R.layout.message_item_message_detail_voice;
    }

    @Override
    public int viewType() {
        return ConversationAdapter.TYPE_VOICE;
    }
}
