/*
 * Binds VoiceRoomActivity's view fields from a view tree and sends four clickable views to
 * activity.onViewClicked. The constructor looks up each required id and throws with a message
 * naming the field if an id is missing or has the wrong type. Clicks go through
 * DebouncingOnClickListener, which drops repeated taps in quick succession. unbind undoes this
 * exactly once: it clears the activity's fields and removes the listeners from the four views
 * stored for that purpose.
 */
package vchat.faceme.message.room;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.kevin.core.imageloader.FaceImageView;

import vchat.faceme.message.R;
import vchat.faceme.message.widget.room.GiftAnimationView;
import vchat.faceme.message.widget.room.RoomControlPanel;
import vchat.faceme.message.widget.room.RoomGameCenterView;
import vchat.faceme.message.widget.room.RoomMessageView;
import vchat.faceme.message.widget.room.SeatPanelView;

public class VoiceRoomActivity_ViewBinding implements Unbinder {
    /**
     * Nulled by unbind and used as the marker that bindings were already cleared.
     */
    private VoiceRoomActivity activity;

    /**
     * Kept only so unbind can remove the click listeners these views hold.
     */
    private View backButtonView;
    private View noticeButtonView;
    private View quitButtonView;
    private View onlineNumbersView;

    /**
     * Must run on the UI thread; source is the tree searched for every id below.
     */
    @UiThread
    public VoiceRoomActivity_ViewBinding(final VoiceRoomActivity activity, View source) {
        this.activity = activity;

        View view;
        // The description string only feeds the error message thrown when the id is absent.
        view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onViewClicked'");
        // castView checks the found view's type and throws with the field name if it does not
        // match.
        activity.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", AppCompatImageView.class);
        backButtonView = view;
        // All four click targets call the same onViewClicked, so that method must tell them apart
        // by view id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                activity.onViewClicked(p0);
            }
        });

        activity.tvRoomname = Utils.findRequiredViewAsType(source, R.id.tv_roomname, "field 'tvRoomname'", TextView.class);
        view = Utils.findRequiredView(source, R.id.iv_notice, "field 'ivNotice' and method 'onViewClicked'");
        activity.ivNotice = Utils.castView(view, R.id.iv_notice, "field 'ivNotice'", AppCompatImageView.class);
        noticeButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                activity.onViewClicked(p0);
            }
        });

        view = Utils.findRequiredView(source, R.id.iv_quit, "field 'ivQuit' and method 'onViewClicked'");
        activity.ivQuit = Utils.castView(view, R.id.iv_quit, "field 'ivQuit'", AppCompatImageView.class);
        quitButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                activity.onViewClicked(p0);
            }
        });

        activity.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        activity.onlineNumbers = Utils.findRequiredViewAsType(source, R.id.online_numbers, "field 'onlineNumbers'", TextView.class);
        activity.seatPanel = Utils.findRequiredViewAsType(source, R.id.seat_panel, "field 'seatPanel'", SeatPanelView.class);
        activity.messageView = Utils.findRequiredViewAsType(source, R.id.message_recyclerview, "field 'messageView'", RecyclerView.class);
        activity.bottomPanel = Utils.findRequiredViewAsType(source, R.id.bottom_panel, "field 'bottomPanel'", RoomControlPanel.class);
        activity.mBg = Utils.findRequiredViewAsType(source, R.id.bg, "field 'mBg'", ScrollView.class);
        activity.roomBg = Utils.findRequiredViewAsType(source, R.id.room_bg, "field 'roomBg'", FaceImageView.class);
        activity.roomGameCenter = Utils.findRequiredViewAsType(source, R.id.room_game_center, "field 'roomGameCenter'", RoomGameCenterView.class);
        activity.roomNotificationView = Utils.findRequiredViewAsType(source, R.id.notification_view, "field 'roomNotificationView'", RoomMessageView.class);
        // Bound as a plain View, so any layout type under this id is accepted.
        activity.roomToolbar = Utils.findRequiredView(source, R.id.room_toolbar, "field 'roomToolbar'");
        activity.mGameContainer = Utils.findRequiredViewAsType(source, R.id.game_container, "field 'mGameContainer'", FrameLayout.class);
        activity.mGiftAnimationView = Utils.findRequiredViewAsType(source, R.id.giftanimation_view, "field 'mGiftAnimationView'", GiftAnimationView.class);
        // Bound only for its click; no activity field receives this view.
        view = Utils.findRequiredView(source, R.id.online_numbers_click, "method 'onViewClicked'");
        onlineNumbersView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                activity.onViewClicked(p0);
            }
        });
    }

    /**
     * Annotated CallSuper, so a subclass overriding unbind must call this version.
     */
    @Override
    @CallSuper
    public void unbind() {
        VoiceRoomActivity activity = this.activity;
        // A second call throws instead of silently doing nothing.
        if (activity == null) throw new IllegalStateException("Bindings already cleared.");

        // Cleared before the fields so a repeated call hits the check above even if a later step
        // throws.
        this.activity = null;
        activity.ivBack = null;
        activity.tvRoomname = null;
        activity.ivNotice = null;
        activity.ivQuit = null;
        activity.recyclerView = null;
        activity.onlineNumbers = null;
        activity.seatPanel = null;
        activity.messageView = null;
        activity.bottomPanel = null;
        activity.mBg = null;
        activity.roomBg = null;
        activity.roomGameCenter = null;
        activity.roomNotificationView = null;
        activity.roomToolbar = null;
        activity.mGameContainer = null;
        activity.mGiftAnimationView = null;

        // Each anonymous listener holds the activity, so removing them stops the views from
        // keeping it reachable after unbind.
        backButtonView.setOnClickListener(null);
        backButtonView = null;
        noticeButtonView.setOnClickListener(null);
        noticeButtonView = null;
        quitButtonView.setOnClickListener(null);
        quitButtonView = null;
        onlineNumbersView.setOnClickListener(null);
        onlineNumbersView = null;
    }
}
