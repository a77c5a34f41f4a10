/*
 * Shows one page of the voice-room gift grid, with four columns, from a gift slice and page index
 * given as arguments. Gifts of type 0 are selected in GiftManager by their overall index and sent
 * through the parent RoomGiftFragment. Gifts of type 1 open a gift pack through an EventBus event
 * instead. If the page holds any type-1 gift, an analytics event is logged once when the view is
 * set up.
 */
package vchat.faceme.message.view.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.kevin.core.utils.DensityUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import vchat.common.analytics.Analytics;
import vchat.common.entity.GiftBean;
import vchat.common.event.ShowGiftPackEvent;
import vchat.common.mvp.ForegroundFragment;
import vchat.faceme.message.R;
import vchat.faceme.message.presenter.RoomGiftsFragmentPresenter;
import vchat.faceme.message.utily.GiftManager;
import vchat.faceme.message.view.adapter.GiftItemDecoration;
import vchat.faceme.message.view.adapter.RoomGiftListAdapter;

public class RoomGiftChildPageFragment extends ForegroundFragment {
    RecyclerView recyclerView;
    RoomGiftListAdapter adapter;
    ArrayList<GiftBean> gifts;
    /**
     * Zero-based page index, used with the 8-per-page layout to turn a tapped position into an
     * overall index.
     */
    int page = 0;

    @Override
    protected RoomGiftsFragmentPresenter createPresenter() {
        return new RoomGiftsFragmentPresenter();
    }

    /**
     * Rebinds the current rows without replacing the data, so changes made to the existing gift
     * objects show up.
     */
    public void refreshGifts() {
        adapter.notifyDataSetChanged();
    }

    protected void initLayoutManager() {
        LinearLayoutManager linearLayoutManager = new GridLayoutManager(getContext(), 4);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_giftchildpage;
    }

    /**
     * Linear scan that stops at the first gift of type 1; it needs gifts to be non-null.
     */
    private boolean hasPackGift() {
        for (int i = 0; i < gifts.size(); i++) {
            if (gifts.get(i).getType() == 1) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void initView(View view) {
        this.recyclerView = (RecyclerView) view.findViewById(R.id.gift_list);
        Bundle bundle = getArguments();
        if (null != bundle) {
            gifts = bundle.getParcelableArrayList("gifts");
            page = bundle.getInt("gift_page");
        }
        // The adapter gets the same list instance the click handler reads, so positions match
        // between them.
        this.adapter = new RoomGiftListAdapter(gifts, page);
        initLayoutManager();
        recyclerView.addItemDecoration(new GiftItemDecoration(DensityUtil.dip2px(getContext(), 6f)));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((BaseQuickAdapter adapter, View view1, int position) -> {
            // Example for type 0: position 5 on page 1 selects index 1 * 8 + 5 = 13, and the cast
            // assumes the parent is a RoomGiftFragment.
            switch (gifts.get(position).getType()) {
                case 0:
                    // each page holds 8 gifts
                    GiftManager.getInstance().setSelectedIndex(page * 8 + position);
                    Fragment parent = this.getParentFragment();
                    if (null != parent) {
                        ((RoomGiftFragment) parent).sendSelectedGift();
                    }
                    break;
                // Pack gifts are not selected; the gift's id goes out in a ShowGiftPackEvent for
                // whoever subscribes.
                case 1:
                    Analytics.getInstance().logEvent("604");
                    EventBus.getDefault().post(new ShowGiftPackEvent(gifts.get(position).getId()));
                    break;
                default:
                    break;

            }
        });
        // Logged once per view setup when the page holds at least one pack gift, not per pack
        // gift.
        if (hasPackGift()) {
            Analytics.getInstance().logEvent("603");
        }
    }
}
