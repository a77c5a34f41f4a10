/*
 * Binds the views of the video-call screen to fields of a FaceVideoActivity and sends their clicks
 * to it, using ButterKnife helpers. The constructor looks up each view by id in the given root,
 * casts it to the field's type and stores it on the activity. Thirteen of the views also get a
 * debounced click listener that forwards to the activity's single onViewClicked method, so that
 * method must tell the views apart itself. Binding happens once, in the constructor; unbind undoes
 * it by clearing the activity's fields and detaching every listener, and may be called only once.
 */
package vchat.video.view;

import android.view.View;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.kevin.core.imageloader.FaceImageView;

import vchat.common.widget.ImageDotView;
import vchat.video.R;

/**
 * One instance serves one activity; it stays bound until unbind, after which target is null and
 * any further unbind fails.
 */
public class FaceVideoActivity_ViewBinding implements Unbinder {
  private FaceVideoActivity target;

  /**
   * Each View field below keeps a view that got a click listener, so unbind can still remove that
   * listener after the activity's own fields are set to null; they are assigned only in the
   * constructor.
   */
  private View remoteVideoContainerView;

  private View localVideoContainerView;

  private View muteView;

  private View switchCameraView;

  private View endCallView;

  private View muteLocalVideoStreamView;

  private View changeLayoutView;

  private View soundView;

  private View buttonLayoutView;

  private View toSendMessageView;

  private View acceptWithAudioView;

  private View refuseView;

  private View acceptView;

  /**
   * Must run on the main thread. A view missing from source makes the lookup throw at once with
   * the description text in its message, so a layout change that drops or renames one of these ids
   * breaks the screen at bind time rather than later.
   */
  @UiThread
  public FaceVideoActivity_ViewBinding(FaceVideoActivity target, View source) {
    this.target = target;

    View view;
    // The description string is used only for the error message; it names both the field and the
    // click method because this one view serves both.
    view = Utils.findRequiredView(source, R.id.big_video_view_container, "field 'remoteVideoViewContainer' and method 'onViewClicked'");
    // castView checks the found view against FrameLayout and throws with a similar message if the
    // layout declares another type; only then is the activity field assigned.
    target.remoteVideoViewContainer = Utils.castView(view, R.id.big_video_view_container, "field 'remoteVideoViewContainer'", FrameLayout.class);
    remoteVideoContainerView = view;
    // Clicks are debounced, so a rapid repeat click is dropped instead of reaching onViewClicked
    // twice; the clicked view is passed on unchanged as p0.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.small_video_view_container, "field 'localVideoViewContainer' and method 'onViewClicked'");
    target.localVideoViewContainer = Utils.castView(view, R.id.small_video_view_container, "field 'localVideoViewContainer'", FrameLayout.class);
    localVideoContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_mute, "field 'ivMute' and method 'onViewClicked'");
    target.ivMute = Utils.castView(view, R.id.iv_mute, "field 'ivMute'", ImageDotView.class);
    muteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_switch_camera, "field 'ivSwitchCamera' and method 'onViewClicked'");
    target.ivSwitchCamera = Utils.castView(view, R.id.iv_switch_camera, "field 'ivSwitchCamera'", AppCompatImageView.class);
    switchCameraView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_end_call, "field 'ivEndCall' and method 'onViewClicked'");
    target.ivEndCall = Utils.castView(view, R.id.iv_end_call, "field 'ivEndCall'", AppCompatImageView.class);
    endCallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_mute_local_video_stream, "field 'ivMuteLocalVideoStream' and method 'onViewClicked'");
    target.ivMuteLocalVideoStream = Utils.castView(view, R.id.iv_mute_local_video_stream, "field 'ivMuteLocalVideoStream'", ImageDotView.class);
    muteLocalVideoStreamView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Views without a click handler are looked up and cast in one step, and no reference is kept
    // here since unbind has no listener to remove from them.
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", FaceImageView.class);
    view = Utils.findRequiredView(source, R.id.iv_change_layout, "field 'ivChangeLayout' and method 'onViewClicked'");
    target.ivChangeLayout = Utils.castView(view, R.id.iv_change_layout, "field 'ivChangeLayout'", AppCompatImageView.class);
    changeLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvSwitchCamera = Utils.findRequiredViewAsType(source, R.id.tv_switch_camera, "field 'tvSwitchCamera'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_sound, "field 'ivSound' and method 'onViewClicked'");
    target.ivSound = Utils.castView(view, R.id.iv_sound, "field 'ivSound'", ImageDotView.class);
    soundView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvUserName = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'tvUserName'", TextView.class);
    target.tvRemoteName = Utils.findRequiredViewAsType(source, R.id.tv_remote_name, "field 'tvRemoteName'", TextView.class);
    target.tvTips = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'tvTips'", TextView.class);
    target.rlCallBefore = Utils.findRequiredViewAsType(source, R.id.rl_call_before, "field 'rlCallBefore'", RelativeLayout.class);
    target.clRefuseAccept = Utils.findRequiredViewAsType(source, R.id.cl_refuse_accept, "field 'clRefuseAccept'", ConstraintLayout.class);
    target.clBetweenCalling = Utils.findRequiredViewAsType(source, R.id.cl_between_calling, "field 'clBetweenCalling'", ConstraintLayout.class);
    target.layoutFaceUnity = Utils.findRequiredViewAsType(source, R.id.layout_face_unity, "field 'layoutFaceUnity'", ConstraintLayout.class);
    target.rlUserInfo = Utils.findRequiredViewAsType(source, R.id.rl_user_info, "field 'rlUserInfo'", RelativeLayout.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.chrTime = Utils.findRequiredViewAsType(source, R.id.chr_time, "field 'chrTime'", Chronometer.class);
    target.layoutHideWhenFaceUp = Utils.findRequiredViewAsType(source, R.id.cl_hide_when_face_up, "field 'layoutHideWhenFaceUp'", ConstraintLayout.class);
    target.audioCall = Utils.findRequiredViewAsType(source, R.id.tv_audio_call, "field 'audioCall'", TextView.class);
    target.videoCall = Utils.findRequiredViewAsType(source, R.id.ll_video_call, "field 'videoCall'", LinearLayout.class);
    target.layoutHideWhenVideo = Utils.findRequiredViewAsType(source, R.id.cl_hide_when_video, "field 'layoutHideWhenVideo'", ConstraintLayout.class);
    target.layoutShare = Utils.findRequiredViewAsType(source, R.id.layout_share, "field 'layoutShare'", FrameLayout.class);
    // layoutShadow and clickLayout are taken as plain Views, so no type check is made on them.
    target.layoutShadow = Utils.findRequiredView(source, R.id.shadow_layout, "field 'layoutShadow'");
    view = Utils.findRequiredView(source, R.id.button_layout, "field 'buttonLayout' and method 'onViewClicked'");
    // The layout must declare this view as a TouchRelativeLayout; any other type fails the cast at
    // bind time.
    target.buttonLayout = Utils.castView(view, R.id.button_layout, "field 'buttonLayout'", TouchRelativeLayout.class);
    buttonLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.clickLayout = Utils.findRequiredView(source, R.id.click_layout, "field 'clickLayout'");
    view = Utils.findRequiredView(source, R.id.tv_to_message_layout, "field 'toSendMessage' and method 'onViewClicked'");
    target.toSendMessage = Utils.castView(view, R.id.tv_to_message_layout, "field 'toSendMessage'", FrameLayout.class);
    toSendMessageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.countryView = Utils.findRequiredViewAsType(source, R.id.country_view, "field 'countryView'", FaceImageView.class);
    // The accept-with-audio, refuse and accept buttons are bound only for their clicks: the
    // activity gets no field for them, and this class keeps the reference unbind needs.
    view = Utils.findRequiredView(source, R.id.iv_accept_with_audio, "method 'onViewClicked'");
    acceptWithAudioView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_refuse, "method 'onViewClicked'");
    refuseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_accept, "method 'onViewClicked'");
    acceptView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FaceVideoActivity target = this.target;
    // A second call finds target already null and throws, so callers must unbind exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before anything else, so even if a later step threw, a repeat call would
    // still hit the guard.
    this.target = null;

    // Nulling the activity's fields drops its links into the view tree after unbind.
    target.remoteVideoViewContainer = null;
    target.localVideoViewContainer = null;
    target.ivMute = null;
    target.ivSwitchCamera = null;
    target.ivEndCall = null;
    target.ivMuteLocalVideoStream = null;
    target.ivAvatar = null;
    target.ivChangeLayout = null;
    target.tvSwitchCamera = null;
    target.ivSound = null;
    target.tvUserName = null;
    target.tvRemoteName = null;
    target.tvTips = null;
    target.rlCallBefore = null;
    target.clRefuseAccept = null;
    target.clBetweenCalling = null;
    target.layoutFaceUnity = null;
    target.rlUserInfo = null;
    target.tvTitle = null;
    target.chrTime = null;
    target.layoutHideWhenFaceUp = null;
    target.audioCall = null;
    target.videoCall = null;
    target.layoutHideWhenVideo = null;
    target.layoutShare = null;
    target.layoutShadow = null;
    target.buttonLayout = null;
    target.clickLayout = null;
    target.toSendMessage = null;
    target.countryView = null;

    // Each listener is removed before its reference is dropped; a listener left in place would
    // still call onViewClicked on the activity, which it captured at bind time.
    remoteVideoContainerView.setOnClickListener(null);
    remoteVideoContainerView = null;
    localVideoContainerView.setOnClickListener(null);
    localVideoContainerView = null;
    muteView.setOnClickListener(null);
    muteView = null;
    switchCameraView.setOnClickListener(null);
    switchCameraView = null;
    endCallView.setOnClickListener(null);
    endCallView = null;
    muteLocalVideoStreamView.setOnClickListener(null);
    muteLocalVideoStreamView = null;
    changeLayoutView.setOnClickListener(null);
    changeLayoutView = null;
    soundView.setOnClickListener(null);
    soundView = null;
    buttonLayoutView.setOnClickListener(null);
    buttonLayoutView = null;
    toSendMessageView.setOnClickListener(null);
    toSendMessageView = null;
    acceptWithAudioView.setOnClickListener(null);
    acceptWithAudioView = null;
    refuseView.setOnClickListener(null);
    refuseView = null;
    acceptView.setOnClickListener(null);
    acceptView = null;
  }
}
