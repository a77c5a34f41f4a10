/*
 * Loads the room's gifts and the diamond balance through RoomGiftsFragmentPresenter and splits the
 * gifts into pages of eight, each page a RoomGiftChildPageFragment in the ViewPager. The selected
 * gift is kept in the GiftManager singleton as an index into the whole list. showGiftList resets
 * that index and sendSelectedGift reads it back. The recharge button opens the recharge page with
 * a query chosen by firstPay.
 */
package vchat.faceme.message.view.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import java.util.ArrayList;

import vchat.common.entity.GiftBean;
import vchat.common.manager.LocalH5Provider;
import vchat.common.manager.VipManager;
import vchat.common.mvp.ForegroundFragment;
import vchat.common.widget.FragmentPagerAdapterCompat;
import vchat.faceme.message.R;
import vchat.faceme.message.presenter.RoomGiftsFragmentPresenter;
import vchat.faceme.message.utily.GiftManager;
import vchat.faceme.message.view.iv.IRoomSendGift;

/**
 * The voice room's gift panel: the room's gifts in pages of eight and the diamond balance; a gift tapped goes to
 * the screen holding the panel, which sends it.
 */
public class RoomGiftFragment extends ForegroundFragment<RoomGiftsFragmentPresenter> implements RoomGiftsFragmentPresenter.View {
    ViewPager viewPager;
    TextView emptyHint;
    TextView costValue;
    TextView rechargeButton;
    /**
     * The whole list as last shown; null until the presenter delivers gifts.
     */
    ArrayList<GiftBean> gifts;
    /**
     * Kept even when set before the views exist, so the recharge click still picks the matching
     * query.
     */
    boolean firstPay;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_room_gift;
    }

    @Override
    protected RoomGiftsFragmentPresenter createPresenter() {
        return new RoomGiftsFragmentPresenter();
    }

    @Override
    protected void initView(View view) {
        viewPager = view.findViewById(R.id.viewpager);
        emptyHint = view.findViewById(R.id.empty_hint);
        costValue = view.findViewById(R.id.cost_value);
        rechargeButton = view.findViewById(R.id.recharge);
        rechargeButton.setOnClickListener(v ->
                LocalH5Provider.getInstance().openRecharge(getActivity(), "", firstPay ? "?from=15" : "?from=1"));
        // Requested only after every view is found, since the presenter's callbacks write to them.
        presenter.loadGifts();
        presenter.refreshBalance();
    }

    public void sendSelectedGift() {
        int index = GiftManager.getInstance().getSelectedIndex();
        // The index is checked against the full list, not a page. With no gifts yet, an index out
        // of range, or a host activity that isn't an IRoomSendGift, nothing is sent.
        if (gifts != null && index >= 0 && index < gifts.size() && getActivity() instanceof IRoomSendGift) {
            ((IRoomSendGift) getActivity()).onSendGift(index, gifts.get(index));
        }
    }

    /** The first recharge offer holds: the recharge button offers it. */
    public void setFirstPay(boolean firstPay) {
        this.firstPay = firstPay;
        // Null before initView; the label then keeps the layout's text until this is called again.
        if (rechargeButton != null) {
            rechargeButton.setText(firstPay ? R.string.room_gift_first_recharge : R.string.live_gift_recharge);
        }
    }

    @Override
    public void showGiftList(ArrayList<GiftBean> gifts) {
        this.gifts = gifts;
        emptyHint.setVisibility(View.GONE);
        // A new list resets the shared selection to its first gift.
        GiftManager.getInstance().setSelectedIndex(0);
        FragmentPagerItems.Creator creator = FragmentPagerItems.with(getContext());
        // 8 gifts per page
        for (int i = 0; i * 8 < gifts.size(); i++) {
            Bundle bundle = new Bundle();
            bundle.putInt("gift_page", i);
            // With 19 gifts, page 0 holds gifts 0–7, page 1 holds 8–15 and page 2 holds 16–18; an
            // empty list adds no page.
            bundle.putParcelableArrayList("gifts", new ArrayList<>(gifts.subList(i * 8, Math.min(i * 8 + 8, gifts.size()))));
            creator.add("", RoomGiftChildPageFragment.class, bundle);
        }
        viewPager.setAdapter(new FragmentPagerAdapterCompat(getChildFragmentManager(), creator.create()));
    }

    @Override
    public void showEmpty() {
        emptyHint.setVisibility(View.VISIBLE);
    }

    @Override
    public void showVipInfo(VipManager.VipInfo vipInfo) {
        // A negative balance shows as 0.
        costValue.setText(String.valueOf(Math.max(0, vipInfo.getDiamonds())));
    }
}
