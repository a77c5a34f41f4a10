/*
 * Hosts a room gift picker: a horizontal list of candidate recipients above a gift fragment, both
 * fed from the RoomGiftsInfo passed in the intent. The selected recipient index is kept both in
 * defaultPos and in the shared RoomGiftUserManager, seeded from the default_pos extra. onSendGift,
 * from IRoomSendGift, builds a one-gift combo from this user to the selected user and hands it to
 * the presenter, and onGiftSent then closes. A first-recharge label starts from a cached
 * preference, and showGiftPanel stores and applies a fresh flag.
 */
package vchat.faceme.message.room;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.SPUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.kevin.core.utils.DensityUtil;
import com.kevin.core.utils.LogUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vchat.common.base.view.BaseFullTranslucentActivity;
import vchat.common.entity.ComboGift;
import vchat.common.entity.GiftBean;
import vchat.common.entity.GiftsUserBean;
import vchat.common.entity.RoomGiftsInfo;
import vchat.common.entity.RoomUser;
import vchat.common.event.ShowGiftPackEvent;
import vchat.common.manager.LocalH5Provider;
import vchat.common.manager.UserManager;
import vchat.common.manager.VipChangeEvent;
import vchat.common.voice.manager.RoomManager;
import vchat.common.widget.CommonToast;
import vchat.faceme.message.R;
import vchat.faceme.message.contract.RoomGiftContract;
import vchat.faceme.message.presenter.RoomGiftsPresenter;
import vchat.faceme.message.room.adapter.RoomGiftUserAdapter;
import vchat.faceme.message.utily.RoomGiftUserManager;
import vchat.faceme.message.view.adapter.UserItemDecoration;
import vchat.faceme.message.view.fragment.RoomGiftFragment;
import vchat.faceme.message.view.iv.IRoomSendGift;

@Route(path = "/message/room/gift")
public class RoomGiftActivity extends BaseFullTranslucentActivity<RoomGiftsPresenter> implements RoomGiftContract.View, IRoomSendGift {
    Fragment giftFragment;//礼物fragment
    View emptyLayout;
    /**
     * Must be supplied as room_gifts_info: initUserList and onSendGift read it directly.
     */
    RoomGiftsInfo giftsInfo;
    AppCompatImageView closeButton;
    AppCompatTextView firstRechargeText;
    RoomGiftUserAdapter userAdapter;
    RelativeLayout topView;
    RecyclerView recyclerView;
    /**
     * Selected recipient index, used both for the list selection and to pick from
     * giftsInfo.getUsers() when sending.
     */
    int defaultPos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_roomgits);
        defaultPos = getIntent().getIntExtra("default_pos", 0);
        giftsInfo = getIntent().getParcelableExtra("room_gifts_info");
        emptyLayout = findViewById(R.id.empty_layout);
        closeButton = findViewById(R.id.close);
        topView = findViewById(R.id.topview);
        firstRechargeText = findViewById(R.id.tv_first_recharge);
        recyclerView = findViewById(R.id.recyclerView);
        // Guarded because EventBus throws if the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Must run after recyclerView and giftsInfo are assigned above, since it binds the list to
        // them.
        initUserList();
        giftFragment = new RoomGiftFragment();
        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (giftFragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Added without a back-stack entry, so it lives and dies with this activity.
            transaction.add(R.id.fragment_container, giftFragment);
            transaction.commit();
        }
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        firstRechargeText.setOnClickListener(view -> LocalH5Provider.getInstance().openRecharge(this, "", "?from=15"));
        // Shows the label from the cached preference at once; showGiftPanel later overwrites both
        // the preference and the label.
        updateFirstPayVisibility();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showGiftPackEvent(ShowGiftPackEvent data) {
        finish();
    }

    private void updateFirstPayVisibility() {
        // Defaults to false, so the label stays hidden until showGiftPanel has stored true at
        // least once.
        boolean isFirstPay = SPUtils.getInstance().getBoolean("is_first_pay", false);
        firstRechargeText.setVisibility(isFirstPay ? View.VISIBLE : View.GONE);
    }

    private void initUserList() {
        // Seeds the shared selection with the intent's default before the list is built.
        RoomGiftUserManager.getInstance().setSelectedPosition(defaultPos);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        userAdapter = new RoomGiftUserAdapter(giftsInfo.getPopupBeans());
        recyclerView.addItemDecoration(new UserItemDecoration(DensityUtil.dip2px(this, 6.0F)));
        recyclerView.setAdapter(userAdapter);
        // A tap updates both the local index and the shared manager, then redraws every item so
        // the old and new selections both refresh.
        userAdapter.setOnItemClickListener((BaseQuickAdapter adapter, View view, int position) -> {
            defaultPos = position;
            RoomGiftUserManager.getInstance().setSelectedPosition(position);
            userAdapter.notifyDataSetChanged();
        });
    }

    @Override
    public void onSendGift(int pos, GiftBean giftBean) {
        // The recipient is taken from the users list at the currently selected index.
        GiftsUserBean user = giftsInfo.getUsers().get(defaultPos);
        if (user != null) {
            // Sending to oneself is refused with a toast and nothing reaches the presenter.
            if (user.getUserId() == UserManager.getInstance().getUserInfo().userId) {
                CommonToast.show(getString(R.string.donot_send_to_youself));
                return;
            }
            ComboGift comboGift = new ComboGift();
            // Each tap sends a combo of exactly one gift, converted to the combo's own gift form.
            comboGift.setCount(1);
            comboGift.setGiftBean(ComboGift.getFromGiftBean(giftBean));
            comboGift.setRoomId(giftsInfo.getRoomId());
            comboGift.setSeatId(user.getSeatId());
            comboGift.setFromUser(RoomManager.getInstance().getSelfRoomUser());
            // The recipient is rebuilt as a minimal RoomUser holding only id and nickname, the
            // nickname taken from the item's display text.
            RoomUser rv = new RoomUser();
            rv.setUserId(user.getUserId());
            rv.setNickname(user.getText());
            comboGift.setToUser(rv);
            presenter.sendGift(comboGift);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void VipChangeEvent(VipChangeEvent vipChangeEvent) {
        LogUtil.info("dev_", "vipChangeEvent");
        // A VIP change triggers a fresh first-pay check by the presenter.
        presenter.checkFirstPay();
    }

    @Override
    public void finish() {
        super.finish();
        // Applied right after super.finish() so it replaces the default closing transition; 0
        // means no enter animation.
        overridePendingTransition(0, -1);
    }

    @Override
    @Nullable
    protected RoomGiftsPresenter createPresenter() {
        return new RoomGiftsPresenter();
    }

    @Override
    public void onGiftSent() {
        finish();
    }

    @Override
    public void showGiftPanel(boolean needRechargeTag) {
        // Persisted first so the next opening shows the same label state straight away, then
        // applied to the label and passed on to the gift fragment.
        SPUtils.getInstance().put("is_first_pay", needRechargeTag);
        firstRechargeText.setVisibility(needRechargeTag ? View.VISIBLE : View.GONE);
        if (giftFragment != null && giftFragment instanceof RoomGiftFragment) {
            ((RoomGiftFragment) giftFragment).setFirstPay(needRechargeTag);
        }
    }
}
