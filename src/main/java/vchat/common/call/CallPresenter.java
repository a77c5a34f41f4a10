/*
 * Starts outgoing voice and video calls, and separately checks a VIP diamond balance before
 * entering a live room. callVideo and callVoice store the callee, charge info, call type and start
 * callback in fields, then pass through a chain of steps: checkCallCharge, requestCallPermissions,
 * dispatchCall, a network check, a charge-info request and, for video only, a call-info request,
 * ending in CallManager.startCall. A calling flag shared through VideoConflictManager is set at
 * entry to block overlapping attempts. It is cleared on the rejection, error and hand-off branches
 * of that chain. requestVipBalanceCheck asks for the same four permissions, then runs
 * checkVipBalance, which either opens the live room or asks the view for a recharge dialog.
 */
package vchat.common.call;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.SPUtils;
import com.google.gson.annotations.SerializedName;
import com.innotech.deercommon.bean.base.BaseResponse;
import com.kevin.core.app.KlCore;
import com.kevin.core.http.net.RestClient;
import com.kevin.core.permission.IPermissionAlwaysDenied;
import com.kevin.core.permission.IPermissionFailed;
import com.kevin.core.permission.IPermissionSuccess;
import com.kevin.core.permission.PermissionManager;
import com.kevin.core.utils.LogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import vchat.common.R;
import vchat.common.entity.ChargeInfo;
import vchat.common.greendao.im.ImCallMessageBean;
import vchat.common.greendao.user.User;
import vchat.common.greendao.user.UserBase;
import vchat.common.helper.PermissionHelper;
import vchat.common.im.ImMessageUtily;
import vchat.common.live.LiveShowManager;
import vchat.common.manager.ConfigManager;
import vchat.common.manager.UserManager;
import vchat.common.manager.VideoConflictManager;
import vchat.common.manager.VipManager;
import vchat.common.mvp.ExecPresenter;
import vchat.common.mvp.LocaleException;
import vchat.common.util.LogMonitor;
import vchat.common.util.LogMonitorTag;
import vchat.common.video.VideoMatchManager;
import vchat.common.widget.CommonToast;
import vchat.common.widget.dialog.CommonDialog;
import vchat.common.widget.dialog.DialogBtnListener;
import vchat.common.widget.dialog.TipsDialog;

public class CallPresenter extends CallContract.Presenter {

    /**
     * Callee of the current attempt. The permission callback, both server requests and the retry
     * after cancelling matching read this field rather than a parameter, so a newer attempt that
     * overwrites it retargets any step still pending.
     */
    UserBase targetUser;
    /**
     * Starts as the caller-supplied value, which checkCallCharge consults for the VIP case.
     * fetchChargeInfoAndCall then replaces it with the server response before it reaches
     * CallManager.startCall.
     */
    ChargeInfo chargeInfo;

    /**
     * Invoked just before a call message is handed to CallManager, by both startCall and
     * startCallWithInfo.
     */
    public interface ICallAction {
        void onStart();
    }

    /**
     * Selects which charge dialog the view shows and whether fetchChargeInfoAndCall makes the
     * extra call-info request.
     */
    ImCallMessageBean.CallType callType;

    /**
     * May be null; both start methods check before invoking it.
     */
    ICallAction callAction;

    /**
     * Gson fills this through the SerializedName keys. A non-empty videoUrl makes
     * startCallWithInfo copy both values into the call message.
     */
    public class CallInfo extends BaseResponse {
        @SerializedName("video_url")
        String videoUrl;

        @SerializedName("delay_seconds")
        int delaySeconds;
    }

    //call video
    public void callVideo(UserBase targetUser, ChargeInfo chargeInfo, ICallAction callAction) {
        LogUtil.debug("chat_call", "callVideo call");

        // An MCN user who has not yet accepted the no-fee notice gets that dialog instead of a
        // call. Pressing OK stores the flag, but the call is not resumed, so the user has to tap
        // again.
        if (isMcnFirstCall()) {
            LogUtil.debug("chat_call", "mcn first call");

            showMcnNoFeeDialog();
            return;
        }

        // The flag is process-wide, and a repeated tap during an attempt is dropped without
        // feedback. It is set before any asynchronous step so that permission prompts and requests
        // cannot start twice.
        if (VideoConflictManager.Companion.getInstance().isCalling()) {
            LogUtil.debug("chat_call", "callVideo busy,ignore");

            return;
        }
        VideoConflictManager.Companion.getInstance().setCalling(true);

        // These are stored before checkCallCharge because the later callbacks read the fields, not
        // this method's parameters.
        this.targetUser = targetUser;
        this.chargeInfo = chargeInfo;
        callType = ImCallMessageBean.CallType.CALL_VIDEO;
        this.callAction = callAction;

        LogMonitor.getInstance().withTag(LogMonitorTag.VIDEO_CALL).log("拨打视频给：" + targetUser.getUserId());

        checkCallCharge();
    }

    //call voice
    public void callVoice(UserBase targetUser, ChargeInfo chargeInfo, ICallAction callAction) {
        LogUtil.debug("chat_call", "callVoice call");

        // Same gates as callVideo; only the call type and the log text differ.
        if (isMcnFirstCall()) {
            LogUtil.debug("chat_call", "mcn first call");

            showMcnNoFeeDialog();
            return;
        }

        if (VideoConflictManager.Companion.getInstance().isCalling()) {
            LogUtil.debug("chat_call", "callVoice busy,ignore");

            return;
        }
        VideoConflictManager.Companion.getInstance().setCalling(true);

        this.targetUser = targetUser;
        this.chargeInfo = chargeInfo;
        callType = ImCallMessageBean.CallType.CALL_VOICE;
        this.callAction = callAction;

        LogMonitor.getInstance().withTag(LogMonitorTag.VIDEO_CALL).log("拨打音频给：" + targetUser.getUserId());

        checkCallCharge();
    }

    /**
     * The cast requires an Activity context; any other Context throws ClassCastException. The
     * Activity is later used for the mobile-data dialog and passed to CallManager.startCall.
     */
    public void dispatchCall(Context context, ImCallMessageBean.CallType callType, UserBase userBase) {
        startCallWithNetworkCheck((Activity) context, userBase, callType);
    }

    /**
     * Starts a video call to the user without the charge check.
     */
    public void callVideoDirect(UserBase userBase) {
        // Besides the charge check, this also skips the MCN notice and the busy check. It keeps
        // whatever chargeInfo and callAction the previous attempt left.
        targetUser = userBase;
        callType = ImCallMessageBean.CallType.CALL_VIDEO;
        requestCallPermissions();
    }

    /**
     * userId becomes the anchor id in checkVipBalance. If the user denies permission once, nothing
     * happens; a permanent denial shows the settings dialog.
     */
    public void requestVipBalanceCheck(long userId, long needCoin) {
        PermissionManager.request(getContext(), new IPermissionSuccess() {
            @Override
            public void onSuccess() {
                checkVipBalance(userId, needCoin);
            }
        }, new IPermissionFailed() {
            @Override
            public void onFailed(List<String> permissions) {

            }
        }, new IPermissionAlwaysDenied() {
            @Override
            public boolean onAlwaysDenied() {
                showPermissionSettingDialog();
                return true;
            }
        }, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    //判断是否首次拨打视频或语音指定电话
    private boolean isMcnFirstCall() {
        // The flag lives in a preference file named after the current user's id, so each account
        // on the device keeps its own flag.
        boolean isMcn = UserManager.getInstance().getUserInfo().isMcnUser();
        boolean noFee = SPUtils.getInstance(String.valueOf(UserManager.getInstance().getUserInfo().userId)).getBoolean("KEY_MCN_FIRST_CALL_FLAG", false);

        // Example: an MCN user whose file has no flag reads the default false, so this returns
        // true and the notice is shown.
        return isMcn && !noFee;
    }

    private void showMcnNoFeeDialog() {
        TipsDialog.TipsDialogBuilder builder = TipsDialog.builder();
        builder.setTitleRes(R.string.mcn_no_fee_hint);
        builder.setOkListener(new DialogBtnListener<TipsDialog>() {
            @Override
            public boolean onClick(@NonNull TipsDialog dialog, View view) {
                SPUtils.getInstance(String.valueOf(UserManager.getInstance().getUserInfo().userId)).put("KEY_MCN_FIRST_CALL_FLAG", true);
                return false;
            }
        });
        // OK is the only button, so the flag is written only when the user explicitly confirms.
        builder.setShowCancel(false);
        builder.build(getContext()).show();
    }

    /**
     * 拨打电话前对方的权限判断
     */
    private void checkCallCharge() {
        // The calling flag must be cleared here because callVideo and callVoice set it before this
        // point; returning with it set would block every later attempt.
        if (isSystemUser() || targetUser == null) { //系统账号或没有对方用户时不拨打
            VideoConflictManager.Companion.getInstance().setCalling(false);
            return;
        }
        // A charge user may call anyone. Other callers need a friend or a VIP callee. Example: a
        // non-charge caller, a non-friend callee and null chargeInfo fall through to the charge
        // dialog.
        if (UserManager.getInstance().getUserInfo().isChargeUser()) {
            requestCallPermissions();
        } else {
            //好友可以直接拨打
            if (targetUser != null && targetUser.isFriend()) {
                requestCallPermissions();
            } else if (chargeInfo != null && chargeInfo.isVip()) {
                requestCallPermissions();
            } else {
                VideoConflictManager.Companion.getInstance().setCalling(false);
                // The flag is cleared before the dialog so that the user can start a new attempt
                // afterwards.
                view.showChargeDialog(callType);
            }
        }
    }

    /**
     * request permission and check MatchingState
     */
    private void requestCallPermissions() {
        // After permissions are granted, the checks run in order: video matching, then an active
        // live show, then any other conflict that VideoConflictManager reports.
        PermissionManager.request(getContext(), new IPermissionSuccess() {
            @Override
            public void onSuccess() {

                if (VideoMatchManager.getInstance().isMatching()) { //匹配中
                    showVideoMatchingDialog();
                    // Cleared because the dialog's OK path restarts through
                    // stopVideoMatchingAndCall and dispatchCall, which never set the flag again.
                    VideoConflictManager.Companion.getInstance().setCalling(false);
                } else if (LiveShowManager.Companion.getInstance().isInLive()) {//直播中
                    CommonToast.show(KlCore.getContext().getString(R.string.need_to_exit_live));
                    VideoConflictManager.Companion.getInstance().setCalling(false);
                } else {
                    if (VideoConflictManager.Companion.getInstance().hasConflict()) {
                        CommonToast.show(KlCore.getContext().getString(R.string.please_try_again_later));
                        VideoConflictManager.Companion.getInstance().setCalling(false);
                    } else {
                        // The flag stays set here and is cleared further on, by the network check
                        // or the server callbacks.
                        dispatchCall(getContext(), callType, targetUser);
                    }
                }

            }
        }, new IPermissionFailed() {
            @Override
            public void onFailed(List<String> deniedPermissions) {
                LogUtil.warn("chat_call", "checkPremission，没给权限");
                VideoConflictManager.Companion.getInstance().setCalling(false);
            }
        }, new IPermissionAlwaysDenied() {
            @Override
            public boolean onAlwaysDenied() {
                LogUtil.warn("chat_call", "onAlwaysDeniedShowSetting");

                VideoConflictManager.Companion.getInstance().setCalling(false);
                showPermissionSettingDialog();
                return true;
            }
        }, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    private void startCallWithNetworkCheck(Activity activity, UserBase userBase, ImCallMessageBean.CallType callType) {
        // With no connection, the attempt ends with a toast, and the flag is released.
        if (!NetworkUtils.isConnected()) {
            CommonToast.show(KlCore.getContext().getString(R.string.network_error));
            VideoConflictManager.Companion.getInstance().setCalling(false);
            return;
        }

        // On mobile data without stored consent, the user is asked first. Confirming calls
        // allowMobileData and continues; cancelling only releases the flag.
        if (NetworkUtils.isMobileData() && !ConfigManager.getInstance().isMobileDataAllowed()) {
            // need ask to use telecommunication.
            final CommonDialog dialog = new CommonDialog(activity);
            dialog.setTitle(KlCore.getContext().getString(R.string.core_hint));
            dialog.setContent(KlCore.getContext().getString(R.string.common_telecommunications_notify));
            dialog.setConfirmButton(null, new CommonDialog.ConfirmListener() {

                @Override
                public void onConfirm() {
                    ConfigManager.getInstance().allowMobileData();
                    dialog.dismiss();

                    fetchChargeInfoAndCall(activity, userBase, callType);
                }
            });
            dialog.setCancelButton(null, new CommonDialog.CancelListener() {

                @Override
                public void cancel() {
                    VideoConflictManager.Companion.getInstance().setCalling(false);
                }
            });
            dialog.showDialog(false, true);

        } else {
            fetchChargeInfoAndCall(activity, userBase, callType);
        }
    }

    /**
     * Fetches the callee's charge info in the background. The result overwrites the chargeInfo
     * field, so CallManager receives the server's value rather than the one the caller passed in.
     */
    private void fetchChargeInfoAndCall(Activity activity, UserBase user, ImCallMessageBean.CallType callType) {
        exec(new ExecPresenter.Exec<ChargeInfo>() {
            @Override
            protected ChargeInfo doInBackground() throws Exception {
                Map params = new HashMap();
                params.put("to_user_id", targetUser.getUserId());
                return RestClient.builder().url("/xchat.paycenter/payCenterApi/getChargeInfoAndDiamond").params(params).build(ChargeInfo.class).execute();
            }

            @Override
            protected void onError(@NotNull LocaleException e) {
                super.onError(e);
                VideoConflictManager.Companion.getInstance().setCalling(false);
            }

            @Override
            protected void onSuccess(ChargeInfo result) {
                chargeInfo = result;
                // A video call needs a second request before it starts. A voice call starts at
                // once, and the flag is released right after the hand-off.
                if (callType == ImCallMessageBean.CallType.CALL_VIDEO) {
                    fetchCallInfoAndCall(activity, user, callType);
                } else {

                    startCall(activity, user, callType);
                    VideoConflictManager.Companion.getInstance().setCalling(false);
                }
            }
        });
    }

    /**
     * Asks the server for optional video parameters. Both outcomes of onSuccess release the
     * calling flag, and onError releases it too.
     */
    private void fetchCallInfoAndCall(Activity activity, UserBase user, ImCallMessageBean.CallType callType) {
        exec(new ExecPresenter.Exec<CallInfo>() {
            @Override
            protected CallInfo doInBackground() throws Exception {
                return RestClient.builder().url("/xchat.user/userApi/getCallInfo").params("to_user_id", targetUser.getUserId()).build(CallInfo.class).execute();
            }

            @Override
            protected void onError(@NotNull LocaleException e) {
                super.onError(e);
                VideoConflictManager.Companion.getInstance().setCalling(false);
            }

            @Override
            protected void onSuccess(CallInfo result) {
                // A null result or an empty URL falls back to a plain startCall, so a video call
                // still starts without the extra parameters.
                if (result != null && !TextUtils.isEmpty(result.videoUrl)) {
                    startCallWithInfo(activity, user, callType, result);
                } else {
                    startCall(activity, user, callType);
                }

                VideoConflictManager.Companion.getInstance().setCalling(false);
            }
        });
    }

    private void startCallWithInfo(Activity activity, UserBase user, ImCallMessageBean.CallType callType, CallInfo callInfo) {
        if (callAction != null) {
            callAction.onStart();
        }
        ImCallMessageBean callMessageBean = ImMessageUtily.getInstance().createCallMessage(callType, user);
        // close_second is set to the largest int value; the URL and delay come from the server
        // response.
        callMessageBean.close_second = Integer.MAX_VALUE;
        callMessageBean.video_url = callInfo.videoUrl;
        callMessageBean.delay_second = callInfo.delaySeconds;
        CallManager.getInstance().startCall(chargeInfo, callMessageBean, activity);
    }

    /**
     * Same as startCallWithInfo, but the message is passed on exactly as createCallMessage built
     * it.
     */
    private void startCall(Activity activity, UserBase user, ImCallMessageBean.CallType callType) {
        if (callAction != null) {
            callAction.onStart();
        }
        ImCallMessageBean callMessageBean = ImMessageUtily.getInstance().createCallMessage(callType, user);
        CallManager.getInstance().startCall(chargeInfo, callMessageBean, activity);
    }


    /**
     * Only OK has a listener. Cancel closes the dialog with no further action, and the flag has
     * already been released by the caller.
     */
    private void showVideoMatchingDialog() {
        TipsDialog.TipsDialogBuilder builder = TipsDialog.builder();
        builder.setTitle("");
        builder.setTitle(KlCore.getContext().getString(R.string.you_are_in_video_matching));
        builder.setOkTextRes(R.string.ok);
        builder.setCancelTextRes(R.string.no);
        builder.setOkListener(new DialogBtnListener<TipsDialog>() {
            @Override
            public boolean onClick(@NonNull TipsDialog dialog, View v) {
                stopVideoMatchingAndCall();
                return false;
            }
        });
        builder.build(getContext()).show();
    }

    private boolean isSystemUser() {
        // Returns false when there is no target; otherwise it reports whether the id matches a
        // known system account.
        return targetUser != null && User.getSystemUserByUid(targetUser.getUserId()) != null;
    }

    /**
     * The match is cancelled in the background. On success, the stored callType and targetUser go
     * straight to dispatchCall, without repeating the charge and permission checks.
     */
    private void stopVideoMatchingAndCall() {
        exec(new ExecPresenter.Exec<Object>(true) {
            @Override
            protected Object doInBackground() throws Exception {
                VideoMatchManager.getInstance().cancelMatch();
                return null;
            }

            @Override
            protected void onSuccess(Object result) {
                dispatchCall(CallPresenter.this.getContext(), callType, targetUser);
            }
        });
    }

    private void showPermissionSettingDialog() {
        // With any context other than a FragmentActivity, nothing is shown.
        if (getContext() instanceof FragmentActivity) {
            final PermissionHelper permissionHelper = new PermissionHelper((FragmentActivity) getContext());
            TipsDialog.TipsDialogBuilder builder = TipsDialog.builder();
            builder.setTitleRes(R.string.common_permission_request_title);
            builder.setContent(
                    permissionHelper.getPermissionTip(
                            Manifest.permission_group.STORAGE,
                            Manifest.permission_group.CAMERA,
                            Manifest.permission_group.MICROPHONE
                    )
            );

            builder.setOkTextRes(R.string.common_confirm);
            builder.setShowCancel(true);
            builder.setOkListener(new DialogBtnListener<TipsDialog>() {

                @Override
                public boolean onClick(@NonNull TipsDialog dialog, View v) {
                    permissionHelper.openSettings(dialog);
                    return false;
                }
            });
            builder.setCancelListener(new DialogBtnListener<TipsDialog>() {
                @Override
                public boolean onClick(@NonNull TipsDialog dialog, View v) {
                    return false;
                }
            });
            builder.build(getContext()).show();
        }
    }

    /**
     * Enters the live room only if the VIP diamonds cover the cost. Example: need 100 and 80
     * diamonds yields (false, 80) and a recharge dialog for 80; null VIP info yields (false, 0);
     * 120 diamonds enters the room and yields (true, 0).
     */
    private void checkVipBalance(final long anchorId, final long need) {
        exec(new ExecPresenter.Exec<Pair<Boolean, Long>>() {
            @Override
            protected Pair<Boolean, Long> doInBackground() throws Exception {
                VipManager.VipInfo info = VipManager.Companion.getInstance().getVipInfo();
                if (info != null && info.getDiamonds() >= need) {
                    // This runs on the background thread; if it throws, the coded exception
                    // reaches onError instead of onSuccess.
                    LiveShowManager.Companion.getInstance().enterLiveRoom(anchorId);
                    return new Pair<>(true, 0L);

                } else {
                    return new Pair<>(false, info != null ? info.getDiamonds() : 0L);
                }
            }

            @Override
            protected void onError(@NotNull LocaleException e) {
                super.onError(e);
                // Only these error codes produce a view message: NOT_LIVE shows the join error,
                // while ROOM_TAKEN or IN_ROOM shows the already-in-room notice. Other codes get
                // only the default handling from super.
                if (e.getCode() == LiveShowManager.NOT_LIVE) {
                    if (view != null) {
                        view.showJoinLiveError();
                    }
                } else if (e.getCode() == LiveShowManager.ROOM_TAKEN || e.getCode() == LiveShowManager.IN_ROOM) {
                    if (view != null) {
                        view.showAlreadyInRoom();
                    }
                }
            }

            @Override
            protected void onSuccess(Pair<Boolean, Long> result) {
                if (result != null) {
                    if (result.first) {
                        // Reached only after enterLiveRoom returned without throwing, so the room
                        // is opened only once entry has succeeded.
                        LiveShowManager.Companion.getInstance().openLiveRoom();
                    } else {
                        LogUtil.info("chat_liveroom", "show recharge dialog");
                        if (view != null) {
                            view.showRechargeDialog(result.second);
                        }
                    }
                }
            }
        });
    }

}
