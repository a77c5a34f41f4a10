/*
 * Presents a translucent screen with up to three gift slots, reading gift type, room id and
 * recipient from the launching intent. The presenter loads the user's VIP balance and the gift
 * list, which come back through showVipInfo and showGiftList and fill the fields the slot click
 * handlers later read. A tapped slot sends its gift when the balance covers the price; otherwise
 * the user is routed to recharge. The screen closes after a send, on an outside tap, and on
 * hang-up, show end or leave, or call-close events.
 */
package vchat.faceme.message.room;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.alibaba.android.arouter.facade.annotation.Route;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vchat.common.base.view.BaseFullTranslucentActivity;
import vchat.common.call.CloseCallActivityEvent;
import vchat.common.entity.GiftBean;
import vchat.common.event.LiveShowEvent;
import vchat.common.event.MatchVideoHangupEvent;
import vchat.common.event.VideoQuickChargeEvent;
import vchat.common.greendao.user.UserBase;
import vchat.common.manager.LocalH5Provider;
import vchat.common.manager.VipManager;
import vchat.common.widget.room.LiveRoomGiftView;
import vchat.faceme.message.R;
import vchat.faceme.message.contract.LiveRoomGiftContract;
import vchat.faceme.message.presenter.LiveRoomGiftsPresenter;

@Route(path = "/message/nightclubroom/gift")
public class LiveRoomGiftActivity extends BaseFullTranslucentActivity<LiveRoomGiftsPresenter> implements LiveRoomGiftContract.View {
    /**
     * Last balance from the presenter; stays null until showVipInfo gets a non-null value, and
     * while null every send attempt goes to recharge.
     */
    VipManager.VipInfo vipInfo;
    /**
     * Defaults to 4 when the intent has no gift_type; type 4 opens the H5 recharge page, any other
     * type posts a quick-charge event and closes.
     */
    int giftType;
    UserBase giftUser;
    int roomId;
    RelativeLayout bottomLayout;
    View emptyLayout;
    TextView emptyHint;
    AppCompatTextView chargeText, leftDiamonds;
    /**
     * Filled by showGiftList; slot n reads index n-1.
     */
    ArrayList<GiftBean> gifts;
    LiveRoomGiftView giftView1, giftView2, giftView3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liveroomgits);
        // Registered here and unregistered in onDestroy, so the closing events below act only
        // while this screen exists.
        EventBus.getDefault().register(this);
        giftType = getIntent().getIntExtra("gift_type", 4);
        roomId = getIntent().getIntExtra("room_id", 0);
        giftUser = getIntent().getParcelableExtra("gift_user_type");
        leftDiamonds = (AppCompatTextView) findViewById(R.id.left_diamonds);
        emptyHint = (TextView) findViewById(R.id.empty_hint);
        chargeText = (AppCompatTextView) findViewById(R.id.tv_charge);
        bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
        emptyLayout = findViewById(R.id.empty_layout);
        giftView1 = (LiveRoomGiftView) findViewById(R.id.item_1);
        giftView2 = (LiveRoomGiftView) findViewById(R.id.item_2);
        giftView3 = (LiveRoomGiftView) findViewById(R.id.item_3);
        // Slots start invisible and are shown only once showGiftList has a gift for their index,
        // so an empty slot cannot be tapped.
        giftView1.setVisibility(View.INVISIBLE);
        giftView2.setVisibility(View.INVISIBLE);
        giftView3.setVisibility(View.INVISIBLE);
        chargeText.setOnClickListener(v -> {
            if (giftType == 4) {
                LocalH5Provider.getInstance().openRecharge(this, "", "?from=37");
            } else {
                VideoQuickChargeEvent event = new VideoQuickChargeEvent();
                EventBus.getDefault().post(event);
                finish();
            }
        });
        giftView1.setOnClickListener(v -> {
            trySendGift(gifts.get(0));
        });
        giftView2.setOnClickListener(v -> {
            trySendGift(gifts.get(1));
        });
        giftView3.setOnClickListener(v -> {
            trySendGift(gifts.get(2));
        });
        emptyLayout.setOnClickListener(v -> {
            finish();
        });
        // Results come back through showVipInfo and showGiftList rather than as return values.
        presenter.loadVipInfo();
        presenter.loadGifts(giftType);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    // 尝试发送礼物到服务器
    // 如果余额不足，走充值面板
    private void trySendGift(GiftBean giftBean) {
        // Example: with 100 diamonds a 100-price gift is sent, since the test is >=, but a
        // 120-price gift goes to recharge.
        if (vipInfo != null && vipInfo.getDiamonds() >= giftBean.getGiftPrice()) {
            presenter.sendGift(giftBean, giftType, giftUser, roomId);
        } else {
            if (giftType == 4) {
                LocalH5Provider.getInstance().openRecharge(this, "", "?from=37");
            } else {
                VideoQuickChargeEvent event = new VideoQuickChargeEvent();
                EventBus.getDefault().post(event);
                finish();
            }
        }
    }

    @Override
    public void showVipInfo(VipManager.VipInfo vipInfo) {
        // A null result is ignored, keeping any earlier balance and its text.
        if (vipInfo != null) {
            this.vipInfo = vipInfo;
            // Converted to a String so the view shows the number itself.
            leftDiamonds.setText(vipInfo.getDiamonds() + "");
        }
    }

    @Override
    public void showEmpty() {

    }

    @Override
    public void showGiftList(ArrayList<GiftBean> giftBeans) {
        this.gifts = giftBeans;
        // A null list leaves all slots hidden; a two-item list shows slots 1 and 2 and keeps slot
        // 3 invisible. Gifts past the third are never shown.
        if (gifts != null) {
            if (gifts.size() > 0) {
                giftView1.setVisibility(View.VISIBLE);
                giftView1.setGiftBean(gifts.get(0));
            }
            if (gifts.size() > 1) {
                giftView2.setVisibility(View.VISIBLE);
                giftView2.setGiftBean(gifts.get(1));
            }
            if (gifts.size() > 2) {
                giftView3.setVisibility(View.VISIBLE);
                giftView3.setGiftBean(gifts.get(2));
            }
        }
    }

    @Override
    @Nullable
    protected LiveRoomGiftsPresenter createPresenter() {
        return new LiveRoomGiftsPresenter();
    }

    @Override
    public void finish() {
        super.finish();
        // Applied right after super.finish() so it replaces the default closing transition; 0
        // means no enter animation.
        overridePendingTransition(0, -1);
    }

    @Override
    public void onGiftSent() {
        // Reached through the view contract once a gift has gone out; closing here ends the gift
        // flow.
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEvent(MatchVideoHangupEvent event) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEvent(LiveShowEvent showEvent) {
        // Only the end and leave kinds of LiveShowEvent close the screen; other kinds are ignored.
        if (showEvent.getEventType() == LiveShowEvent.endType() || showEvent.getEventType() == LiveShowEvent.leaveType()) {
            finish();
        }
    }

    /**
     * @param event 通话关闭关闭事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void messageEvent(CloseCallActivityEvent event) {
        this.finish();
    }
}
