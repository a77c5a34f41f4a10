/*
 * Shows one room user's profile as a bottom-anchored card and offers the seat actions the viewer
 * is allowed. Everything is built once in the constructor from a SeatInfo and its RoomUser.
 * initView fills the profile fields, then picks which actions show. It compares the card's user
 * with the logged-in user from UserManager, checks the seat id (-1 is the unseated case) and reads
 * RoomManager's owner flag. Gift, invite, mic and leave clicks are forwarded to the IUserDetail
 * listener set afterwards through setUserDetailListener; without one they do nothing.
 */
package vchat.faceme.message.room;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.kevin.core.app.KlCore;
import com.kevin.core.imageloader.FaceImageView;

import vchat.common.entity.RoomUser;
import vchat.common.manager.UserManager;
import vchat.common.voice.SeatInfo;
import vchat.common.voice.manager.RoomManager;
import vchat.faceme.message.R;

/**
 * 房间用户详情卡片 以底部弹窗的形式展示
 */
public class RoomUserDetailDialog extends AppCompatDialog {
    AppCompatImageView closeButton;
    AppCompatImageView closeIcon;
    AppCompatTextView userIdText;
    FaceImageView avatarView;
    AppCompatTextView nameText;
    AppCompatImageView vipIcon;
    AppCompatImageView sexIcon;
    AppCompatTextView ageText;
    LinearLayout attrLayout;
    AppCompatTextView signText;
    AppCompatButton giftButton;
    LinearLayout controlLayout;
    LinearLayout micLayout;
    LinearLayout leaveLayout;
    LinearLayout inviteLayout;
    AppCompatImageView micTurnLogo;
    AppCompatTextView micTurnText;
    /**
     * Read at click time rather than captured, so a listener set after construction still receives
     * every later click.
     */
    IUserDetail userDetailListener;
    /**
     * The seat whose user fills the card; its seat id decides gift visibility, the control panel
     * and the mic label.
     */
    SeatInfo seatInfo;

    /**
     * seatInfo and its user must be non-null, since initView dereferences both without checks;
     * nothing is refreshed later, so a changed seat needs a new dialog.
     */
    protected RoomUserDetailDialog(Context context, SeatInfo seatInfo) {
        super(context, R.style.CommonBottomDialogTheme);
        this.seatInfo = seatInfo;
        initView(context);
    }

    private void initView(Context context) {
        // Must come before the lookups below, or every findViewById returns null.
        setContentView(R.layout.dialog_roomuserdetail);
        closeButton = findViewById(R.id.close_btn);
        closeIcon = findViewById(R.id.close_btn);

        userIdText = findViewById(R.id.user_id);
        avatarView = findViewById(R.id.user_avatar);
        nameText = findViewById(R.id.user_name);
        vipIcon = findViewById(R.id.user_vip);
        sexIcon = findViewById(R.id.user_sex_icon);
        ageText = findViewById(R.id.user_age);

        attrLayout = findViewById(R.id.user_attr_layout);
        signText = findViewById(R.id.user_sign);

        giftButton = findViewById(R.id.send_gift);
        controlLayout = findViewById(R.id.control_layout);
        micLayout = findViewById(R.id.mic_layout);
        leaveLayout = findViewById(R.id.leave_layout);
        inviteLayout = findViewById(R.id.invite_layout);
        micTurnLogo = findViewById(R.id.mic_turn_logo);
        micTurnText = findViewById(R.id.mic_turn_text);

        final Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // On API 26 and above the window type is set to the plain application type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            lp.type = WindowManager.LayoutParams.TYPE_BASE_APPLICATION;
        }
        // Bottom gravity with full width and content height makes the window sit as a bottom
        // sheet.
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        // Final because the click listeners below read this user long after initView returns.
        final RoomUser user = seatInfo.getUser();
        // userid
        userIdText.setText("ID:" + user.getNick_id());
        // 用户头像
        avatarView.asCircle();
        avatarView.setPlaceholder(R.drawable.default_avatar);
        avatarView.loadImage(user.getThumbnailAvatar());
        // Opens the contacts detail route for this user, passing the id under the user_id key.
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Postcard postcard = ARouter.getInstance().build("/contacts/detail");
                postcard.withLong("user_id", user.getUserId());
                postcard.navigation();
            }
        });
        // 用户name
        nameText.setText(user.getNickname());
        // A vip value of 0 means plain styling with the badge hidden; any other value, even a
        // negative one, shows the badge and the highlight colour.
        if (user.getVip() == 0) {
            nameText.setTextColor(0xFF131415);
            vipIcon.setVisibility(View.GONE);
        } else {
            nameText.setTextColor(0xFFFD4109);
            vipIcon.setVisibility(View.VISIBLE);
        }
        // 用户个性签名
        if (!TextUtils.isEmpty(user.getSign())) {
            signText.setVisibility(View.VISIBLE);
            signText.setText(user.getSign());
        } else {
            signText.setVisibility(View.GONE);
        }
        // 用户性别以及年龄显示
        if (user.getSex() == 1) {
            attrLayout.setBackgroundResource(R.drawable.recommend_user_attr_male_bg);
            sexIcon.setImageResource(R.mipmap.ic_male);
        } else {
            attrLayout.setBackgroundResource(R.drawable.recommend_user_attr_female_bg);
            sexIcon.setImageResource(R.mipmap.ic_female);
        }
        // Age is boxed, so the null check must run first; comparing null with 0 would unbox and
        // throw. Null and 0 both show "0".
        if (user.getAge() == null || user.getAge() == 0) {
            ageText.setText("0");
        } else {
            ageText.setText(String.valueOf(user.getAge()));
        }
        // 赠送礼物
        if (user.getUserId() == UserManager.getInstance().getUserInfo().userId) {
            giftButton.setVisibility(View.GONE);
            giftButton.setOnClickListener(null);
        } else if (seatInfo.getSeatId() == -1) {
            giftButton.setVisibility(View.GONE);
        } else {
            giftButton.setVisibility(View.VISIBLE);
            giftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (userDetailListener != null) {
                        userDetailListener.onSendGift(seatInfo);
                    }
                }
            });
        }
        // 不在麦位上的用户 只有房主能邀请其他人 麦位上的用户 房主可以控制 其他人只能控制自己
        if (seatInfo.getSeatId() == -1) {
            if (RoomManager.getInstance().isRoomOwner() && user.getUserId() != UserManager.getInstance().getUserInfo().userId) {
                controlLayout.setVisibility(View.VISIBLE);
                inviteLayout.setVisibility(View.VISIBLE);
                leaveLayout.setVisibility(View.GONE);
                micLayout.setVisibility(View.GONE);
            } else {
                controlLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            if (RoomManager.getInstance().isRoomOwner()) {  // 房主
                controlLayout.setVisibility(View.VISIBLE);
                // Only the owner's own seat hides leave; on other seats it stays and acts as a
                // kick, as the leave handler shows.
                if (user.getUserId() == UserManager.getInstance().getUserInfo().userId) {
                    leaveLayout.setVisibility(View.GONE);
                }
                // The mic label is set only when the panel is visible for a seat.
                updateMicTurn();
            } else {
                if (user.getUserId() == UserManager.getInstance().getUserInfo().userId) {
                    controlLayout.setVisibility(View.VISIBLE);
                    updateMicTurn();
                } else {
                    controlLayout.setVisibility(View.INVISIBLE);
                }
            }
        }
        // 邀请
        inviteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userDetailListener != null) {
                    userDetailListener.onInvite(user);
                }
            }
        });
        // 麦克风开关
        micLayout.setOnClickListener(view -> {
            // 房主可以操作任意麦位 其他人只能操作自己
            if (RoomManager.getInstance().isRoomOwner()) {
                if (user.getUserId() == UserManager.getInstance().getUserInfo().userId) {
                    if (userDetailListener != null) {
                        userDetailListener.onToggleOwnMic(seatInfo);
                    }
                } else {  // 禁麦
                    if (userDetailListener != null) {
                        userDetailListener.onToggleOtherMic(seatInfo);
                    }
                }
            } else {  // 非房主只能操作自己
                if (user.getUserId() == UserManager.getInstance().getUserInfo().userId) {
                    if (userDetailListener != null) {
                        userDetailListener.onToggleOwnMic(seatInfo);
                    }
                }
            }
        });
        // 离开
        leaveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RoomManager.getInstance().isRoomOwner()) {  // 房主
                    if (user.getUserId() == UserManager.getInstance().getUserInfo().userId) {  // 自己下麦
                        if (userDetailListener != null) {
                            userDetailListener.onLeaveSeat();
                        }
                    } else {  // 踢出
                        if (userDetailListener != null) {
                            userDetailListener.onKickOut();
                        }
                    }
                } else {  // 非房主
                    if (user.getUserId() == UserManager.getInstance().getUserInfo().userId) {
                        if (userDetailListener != null) {
                            userDetailListener.onLeaveSeat();
                        }
                    }
                }
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RoomUserDetailDialog.this.dismiss();
            }
        });
    }

    /**
     * 更新麦克风开关的显示
     */
    private void updateMicTurn() {
        if (RoomManager.getInstance().isSeatOpened(seatInfo.getSeatId())) {
            micTurnLogo.setImageResource(R.mipmap.room_userdetail_turnoff);
            // Strings come from the application context held by KlCore, not the dialog's context.
            micTurnText.setText(KlCore.getContext().getString(R.string.turn_off));
        } else {
            micTurnLogo.setImageResource(R.mipmap.room_userdetail_turnon);
            micTurnText.setText(KlCore.getContext().getString(R.string.turn_on));
        }
    }

    public void setUserDetailListener(IUserDetail userDetailListener) {
        this.userDetailListener = userDetailListener;
    }

    /**
     * None of these callbacks dismiss the dialog; closing after an action is left to the
     * implementer.
     */
    public interface IUserDetail {
        void onToggleOtherMic(SeatInfo seatInfo);

        void onInvite(RoomUser user);

        void onSendGift(SeatInfo seatInfo);

        void onKickOut();

        void onToggleOwnMic(SeatInfo seatInfo);

        void onLeaveSeat();
    }

}
