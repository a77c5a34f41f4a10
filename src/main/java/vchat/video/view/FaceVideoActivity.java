/*
 * Call screen view for FaceVideo2Presenter, with a VideoMsgPresenter added for text during the
 * call. On creation it registers for events, tells CallManager a call screen exists, keeps the
 * screen on and blocks screenshots, then asks for permissions whose outcome starts or ends the
 * call through the presenter. Answering, refusing and hanging up go to the presenter, while mute,
 * speaker, local video and camera act on VoiceEngineManager directly and keep their own flags. The
 * two video views are held in fields and placed into the big and small containers by showVideos
 * according to the swapped flag.
 */
package vchat.video.view;

import android.Manifest;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.kevin.core.imageloader.FaceImageView;
import com.kevin.core.http.ui.KlLoader;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

import kotlin.Unit;
import vchat.common.agora.VoiceEngineManager;
import vchat.common.call.CallManager;
import vchat.common.call.CloseCallActivityEvent;
import vchat.common.entity.ChargeInfo;
import vchat.common.entity.GiftBean;
import vchat.common.event.GetMessageEvent;
import vchat.common.greendao.user.UserBase;
import vchat.common.helper.PermissionHelper;
import vchat.common.manager.LocalH5Provider;
import vchat.common.mvp.ForegroundActivity;
import vchat.common.util.TimeFormatUtil;
import vchat.common.widget.CommonToast;
import vchat.common.widget.ImageDotView;
import vchat.common.widget.dialog.TipsDialog;
import vchat.video.R;
import vchat.video.contract.FaceVideoContract;
import vchat.video.contract.VideoMsgContract;
import vchat.video.presenter.VideoMsgPresenter;
import vchat.video.v2.FaceVideo2CallChargeDialog;
import vchat.video.v2.FaceVideo2Contract;
import vchat.video.v2.FaceVideo2KeyBoard;
import vchat.video.v2.FaceVideo2Presenter;

/**
 * The older one-to-one call screen, on the same call flow as FaceVideo2Activity: rings, answers (with this
 * user's video or voice only) or refuses, hangs up; during the call mutes the microphone, turns the speaker
 * and this user's video off and on, switches the camera, swaps the two videos, hides the controls and sends
 * text to the other user.
 */
public class FaceVideoActivity extends ForegroundActivity<FaceVideo2Contract.Presenter> implements FaceVideoContract.View,
        FaceVideo2Contract.View, VideoMsgContract.View {

    FrameLayout remoteVideoViewContainer;
    FrameLayout localVideoViewContainer;
    ImageDotView ivMute;
    AppCompatImageView ivSwitchCamera;
    AppCompatImageView ivEndCall;
    ImageDotView ivMuteLocalVideoStream;
    FaceImageView ivAvatar;
    AppCompatImageView ivChangeLayout;
    TextView tvSwitchCamera;
    ImageDotView ivSound;
    TextView tvUserName;
    TextView tvRemoteName;
    TextView tvTips;
    RelativeLayout rlCallBefore;
    ConstraintLayout clRefuseAccept;
    ConstraintLayout clBetweenCalling;
    ConstraintLayout layoutFaceUnity;
    RelativeLayout rlUserInfo;
    TextView tvTitle;
    Chronometer chrTime;
    ConstraintLayout layoutHideWhenFaceUp;
    TextView audioCall;
    LinearLayout videoCall;
    ConstraintLayout layoutHideWhenVideo;
    FrameLayout layoutShare;
    View layoutShadow;
    TouchRelativeLayout buttonLayout;
    View clickLayout;
    FrameLayout toSendMessage;
    FaceImageView countryView;

    /**
     * The last views the presenter handed in, null until bound; showVideos re-adds them to the
     * containers on every change.
     */
    private View localView;
    private View remoteView;
    /**
     * True puts this user's video in the big container and the remote one in the small.
     */
    private boolean swapped;
    /**
     * These flags mirror what was last sent to the engine; videoEnabled starts true, so the first
     * tap on the video button turns it off.
     */
    private boolean muted;
    private boolean speakerOff;
    private boolean videoEnabled = true;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_face_video;
    }

    @Override
    protected FaceVideo2Contract.Presenter createPresenter() {
        return new FaceVideo2Presenter();
    }

    @Override
    protected void initPresenters() {
        super.initPresenters();
        addPresenter(new VideoMsgPresenter());
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Unregistered in onDestroy; messageEvent receives GetMessageEvent on the main thread
        // meanwhile.
        EventBus.getDefault().register(this);
        // Paired with onCallActivityDestroyed in onDestroy.
        CallManager.getInstance().onCallActivityCreated();
        // FLAG_SECURE keeps the call out of screenshots and screen recording, and
        // FLAG_KEEP_SCREEN_ON stops the display from sleeping during the call.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setScreenMode(1);
        PermissionHelper helper = new PermissionHelper(this);
        // Granted starts the flow, always with afterRequest false; a denial hangs up through
        // onPermissionDialogClosed.
        helper.setGrantedListener(group -> presenter.onPermissionsGranted(false));
        helper.setDeniedListener((group, permission, rationale) -> presenter.onPermissionDialogClosed());
        helper.request(Manifest.permission_group.MICROPHONE, Manifest.permission_group.CAMERA, Manifest.permission_group.STORAGE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        CallManager.getInstance().onCallActivityDestroyed();
    }

    /** Back is ignored: the call is left by refusing or hanging up. */
    @Override
    public void onBackPressed() {
    }

    public void onViewClicked(View view) {
        int id = view.getId();
        if (id == R.id.iv_accept) {
            presenter.answer(true);
        } else if (id == R.id.iv_accept_with_audio) {
            // Video is turned off before answering, so the call starts as voice from this side.
            setVideoEnabled(false);
            presenter.answer(true);
        } else if (id == R.id.iv_refuse) {
            presenter.answer(false);
        } else if (id == R.id.iv_end_call) {
            presenter.hangUp();
        } else if (id == R.id.iv_mute) {
            // Each toggle flips its flag, applies it to the engine and shows the button's dot
            // while the feature is off.
            muted = !muted;
            VoiceEngineManager.getInstance().muteLocalAudio(muted);
            ivMute.setDotVisible(muted);
        } else if (id == R.id.iv_sound) {
            speakerOff = !speakerOff;
            // The speaker is on while speakerOff is false.
            VoiceEngineManager.getInstance().setSpeakerphoneEnabled(!speakerOff);
            ivSound.setDotVisible(speakerOff);
        } else if (id == R.id.iv_mute_local_video_stream) {
            setVideoEnabled(!videoEnabled);
        } else if (id == R.id.iv_switch_camera) {
            VoiceEngineManager.getInstance().switchCamera();
        } else if (id == R.id.small_video_view_container || id == R.id.iv_change_layout) {
            // Tapping the small video or the layout button swaps which video is big.
            swapped = !swapped;
            showVideos();
        } else if (id == R.id.big_video_view_container || id == R.id.button_layout) {
            // Tapping the big video or the panel shows or hides the controls.
            buttonLayout.setVisibility(buttonLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (id == R.id.tv_to_message_layout) {
            new FaceVideo2KeyBoard(text -> {
                UserBase receiver = remoteUser();
                // Without a current remote user the typed text is dropped.
                if (receiver != null) {
                    findPresenter(VideoMsgPresenter.class).sendTextMessage(text.toString(), receiver.getRyId(), receiver);
                }
                return Unit.INSTANCE;
            }).showDialog(getSupportFragmentManager());
        }
    }

    private UserBase remoteUser() {
        // Reads CallManager's current operator each time, not the presenter's copy.
        CallManager.CallOperator operator = CallManager.getInstance().getCallOperator();
        return operator == null ? null : operator.getRemoteUser();
    }

    /** Before the other user's video comes, this user's fills the screen; then it goes to the small window. */
    private void showVideos() {
        // Both containers are cleared first because a view can have only one parent, and a swap
        // moves each view into the other container.
        remoteVideoViewContainer.removeAllViews();
        localVideoViewContainer.removeAllViews();
        // Example: remote not bound gives big local, small null and a hidden small container;
        // bound and not swapped gives big remote, small local; swapped gives big local, small
        // remote.
        View big = remoteView == null || swapped ? localView : remoteView;
        View small = remoteView == null ? null : swapped ? remoteView : localView;
        if (big != null) {
            remoteVideoViewContainer.addView(big);
        }
        if (small != null) {
            localVideoViewContainer.addView(small);
        }
        localVideoViewContainer.setVisibility(small == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onBindLocaleView(View view) {
        localView = view;
        showVideos();
    }

    @Override
    public void onBindRemoteView(View view) {
        remoteView = view;
        showVideos();
    }

    /** The answer buttons while an incoming call rings, the call's buttons otherwise. */
    @Override
    public void updateButtons(boolean isOneOnOne, boolean isIncomingCall, boolean isAudioOnly, long price) {
        CallManager.CallOperator operator = CallManager.getInstance().getCallOperator();
        // Example: a callee before accepting gets (false, true) with isAccepted false, so ringing;
        // after onUserJoined isOneOnOne is true, so never ringing, and the timer shows.
        boolean ringing = !isOneOnOne && isIncomingCall && operator != null && !operator.isAccepted();
        clRefuseAccept.setVisibility(ringing ? View.VISIBLE : View.GONE);
        clBetweenCalling.setVisibility(ringing ? View.GONE : View.VISIBLE);
        rlCallBefore.setVisibility(isOneOnOne ? View.GONE : View.VISIBLE);
        chrTime.setVisibility(isOneOnOne ? View.VISIBLE : View.GONE);
        tvTitle.setText(isAudioOnly ? R.string.video_title_audio : R.string.video_title_video);
        if (ringing) {
            tvTips.setText(isAudioOnly ? R.string.video_receive_audio_invite : R.string.video_receive_video_invite);
        } else {
            // Also shown to a callee who accepted a paid call: answer passes isCaller false as
            // isIncomingCall, so ringing is false while the price dialog waits.
            tvTips.setText(R.string.video_text_waiting_for_accept);
        }
    }

    @Override
    public void showIncomingCall(boolean isAudioOnly, UserBase user, long price, boolean isOneOnOne) {
        // Both name fields get the same remark name; the audio or video label and layout follow
        // isAudioOnly.
        tvUserName.setText(user.getShowRemarkName());
        tvRemoteName.setText(user.getShowRemarkName());
        ivAvatar.loadImage(user.getAvatar());
        audioCall.setVisibility(isAudioOnly ? View.VISIBLE : View.GONE);
        videoCall.setVisibility(isAudioOnly ? View.GONE : View.VISIBLE);
        layoutHideWhenVideo.setVisibility(isAudioOnly ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onOperatorResult(Boolean show, CallManager.CallOperator operator) {
        // Handed back to the presenter, which stops the clock, leaves the channel and then calls
        // onOperatorChanged.
        presenter.handleOperatorResult(show, operator);
    }

    /** The call is over: screens opened from it close with this one. */
    @Override
    public void onOperatorChanged(Boolean audio, CallManager.CallOperator operator) {
        EventBus.getDefault().post(new CloseCallActivityEvent());
        finish();
    }

    @Override
    public void showChargeTip(UserBase user, ChargeInfo chargeInfo, boolean isAudioRTC) {
        showChargeInfo(chargeInfo);
    }

    /** What the call costs a minute: calling starts it, cancelling ends it. */
    @Override
    public void showChargeInfo(ChargeInfo chargeInfo) {
        CallManager.CallOperator operator = CallManager.getInstance().getCallOperator();
        if (operator == null) {
            return;
        }
        // Price per minute for the operator's call type; a count of exactly 1 takes the singular
        // word, any other count the plural.
        long num = operator.isAudioOnly() ? chargeInfo.getVoice_charge_num() : chargeInfo.getVideo_charge_num();
        String unit = num + " " + getString(num == 1L ? R.string.string_diamond : R.string.string_diamonds);
        TipsDialog.builder()
                .setTitle(getString(operator.isAudioOnly() ? R.string.the_voice_call_with_user : R.string.the_video_call_with_user,
                        operator.getRemoteUser().getShowRemarkName(), unit))
                .setOkTextRes(R.string.call)
                .setOkListener((dialog, v) -> {
                    presenter.startCall();
                    return false;
                })
                .setCancelListener((dialog, v) -> {
                    // Cancelling hangs up, so a paid call doesn't start without the user's ok.
                    presenter.hangUp();
                    return false;
                })
                .build(this).show();
    }

    /** Too few diamonds for the next minute: recharge or not, the call ends when the dialog closes. */
    @Override
    public void showChargeDialog(UserBase user, ChargeInfo chargeInfo, boolean isAudioRTC) {
        FaceVideo2CallChargeDialog dialog = new FaceVideo2CallChargeDialog(this);
        // Uses the voice or video price by isAudioRTC and the user's diamond balance from the same
        // ChargeInfo.
        dialog.bindData(user, isAudioRTC ? chargeInfo.getVoice_charge_num() : chargeInfo.getVideo_charge_num(), chargeInfo.getDiamond(), () -> {
            LocalH5Provider.getInstance().openRecharge(this, "", "?from=2");
            presenter.onChargeDialogClosed();
            return Unit.INSTANCE;
        }, () -> {
            presenter.onChargeDialogClosed();
            return Unit.INSTANCE;
        });
        dialog.show();
    }

    @Override
    public void updateCallTime(long duration) {
        // Seconds, cut to int, for the formatter.
        chrTime.setText(TimeFormatUtil.formatDuration((int) (duration / 1000)));
    }

    @Override
    public void showLoading() {
        KlLoader.show(this);
    }

    @Override
    public void dismissLoading() {
        KlLoader.dismiss();
    }

    @Override
    public void showErrorMessage(String errorMessage) {
        CommonToast.show(errorMessage);
    }

    @Override
    public void showMessage(String message) {
        CommonToast.show(message);
    }

    /** This user's video goes out or not. */
    @Override
    public void setVideoEnabled(boolean enabled) {
        // Also reached from the audio-answer button and the face check, which keeps the flag and
        // the dot in step with the engine.
        videoEnabled = enabled;
        VoiceEngineManager.getInstance().muteLocalVideo(!enabled);
        ivMuteLocalVideoStream.setDotVisible(!enabled);
    }

    /** This user's face can't be seen: their video stops. */
    @Override
    public void onFaceCheckFailed() {
        setVideoEnabled(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEvent(GetMessageEvent event) {
        // The remote user may be null when CallManager has no current operator.
        findPresenter(VideoMsgPresenter.class).onMessageReceived(event, remoteUser());
    }

    @Override
    public void showMessageData(FaceVideo2Contract.MessageData data) {
        // Incoming text wins when both are set; other kinds of message data show nothing on this
        // screen.
        if (data.getMsgIn() != null) {
            showMessage(getString(R.string.video_msg_line, data.getMsgIn().getFrom().getShowRemarkName(), data.getMsgIn().getMessage()));
        } else if (data.getMsgOut() != null) {
            showMessage(getString(R.string.video_msg_mine, data.getMsgOut().getMessage()));
        }
    }

    @Override
    public void showNotice(String message) {
    }

    @Override
    public void showCoinCount(int coinCount) {
    }

    @Override
    public void showGiftList(ArrayList<GiftBean> gifts) {
    }
}
