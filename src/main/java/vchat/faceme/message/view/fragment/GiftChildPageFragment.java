/*
 * Shows one page of the gift grid inside GiftFragment's pager, with four columns. The gift slice
 * and page index come from arguments that GiftFragment.setupPager builds. A tap turns the
 * page-local position into an overall index in GiftManager, then asks the parent GiftFragment to
 * send that gift.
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

import vchat.common.entity.GiftBean;
import vchat.common.mvp.ForegroundFragment;
import vchat.faceme.message.R;
import vchat.faceme.message.presenter.GiftsFragmentPresenter;
import vchat.faceme.message.utily.GiftManager;
import vchat.faceme.message.view.adapter.GiftAdapter;
import vchat.faceme.message.view.adapter.GiftItemDecoration;

public class GiftChildPageFragment extends ForegroundFragment {
    RecyclerView recyclerView;
    GiftAdapter adapter;
    ArrayList<GiftBean> gifts;
    /**
     * Zero-based page index; together with the 8-per-page layout it maps a tapped position back to
     * the full gift list.
     */
    int page = 0;

    @Override
    protected GiftsFragmentPresenter createPresenter() {
        return new GiftsFragmentPresenter();
    }

    protected void initLayoutManager() {
        // A GridLayoutManager with 4 columns, which gives two rows for the 8 gifts a page can
        // hold.
        LinearLayoutManager linearLayoutManager = new GridLayoutManager(getContext(), 4);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_giftchildpage;
    }

    @Override
    protected void initView(View view) {
        this.recyclerView = (RecyclerView)view.findViewById(R.id.gift_list);
        Bundle bundle = getArguments();
        if (null != bundle) {
            // Without arguments, gifts stays null and page stays 0.
            gifts = bundle.getParcelableArrayList("gifts");
            page = bundle.getInt("gift_page");
        }
        this.adapter = new GiftAdapter(page);
        initLayoutManager();
        recyclerView.addItemDecoration(new GiftItemDecoration(DensityUtil.dip2px(getContext(),6f)));
        recyclerView.setAdapter(adapter);
        adapter.setNewData(gifts);
        // Example: tapping position 3 on page 2 selects overall index 2 * 8 + 3 = 19.
        adapter.setOnItemClickListener((BaseQuickAdapter adapter, View view1, int position)->{
            // each page holds 8 gifts
            GiftManager.getInstance().setSelectedIndex(page * 8 + position);
            Fragment parent = this.getParentFragment();
            // The cast assumes the parent fragment is a GiftFragment, which is how setupPager
            // hosts these pages.
            if (null != parent) {
                ((GiftFragment)parent).sendSelectedGift();
            }
        });
    }
}
