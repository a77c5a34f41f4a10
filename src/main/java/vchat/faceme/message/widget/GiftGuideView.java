/*
 * A horizontal strip of gifts with a fade-in and fade-out. The gift list comes from setData, and a
 * tap on an item passes that item's GiftBean to the GiftListener. The views are inflated and bound
 * in the constructor, so the strip can be used as soon as it is built.
 */
package vchat.faceme.message.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.kevin.core.utils.DensityUtil;

import java.util.ArrayList;

import vchat.common.entity.GiftBean;
import vchat.faceme.message.R;
import vchat.faceme.message.view.adapter.GiftItemDecoration;
import vchat.faceme.message.view.adapter.GuideGiftAdapter;

public class GiftGuideView extends LinearLayout {

    @BindView(R.id.recyclerView) RecyclerView mRecyclerView;
    @BindView(R.id.mCl) ConstraintLayout mCl;

    private View inflatedView;
    private GuideGiftAdapter adapter;
    private GiftListener listener;

    public GiftGuideView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public GiftGuideView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflatedView = inflate(getContext(), R.layout.conversation_gift_layout, this);
        ButterKnife.bind(inflatedView, this);
        adapter = new GuideGiftAdapter();
        initRecyclerView();

        // Adds 6 dp spacing, converted to pixels, between the gift items.
        mRecyclerView.addItemDecoration(new GiftItemDecoration(DensityUtil.dip2px(getContext(), 6.0F)));
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Fades mCl out over 500 ms and marks it GONE.
     */
    public void hideWithFade() {

        AlphaAnimation animation = new AlphaAnimation(1f, 0.0f);
        animation.setDuration(500);
        mCl.startAnimation(animation);
        mCl.setVisibility(View.GONE);
    }

    protected void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Makes mCl visible before fading it in over 500 ms, so the animation can be seen.
     */
    public void showWithFade() {
        mCl.setVisibility(VISIBLE);
        AlphaAnimation animation = new AlphaAnimation(0f, 1.0f);
        animation.setDuration(500);
        mCl.startAnimation(animation);
    }

    /**
     * Each call swaps the adapter data and rebinds the click handler to this list, so positions
     * map to the newest list. The listener must be set before an item is tapped.
     */
    public void setData(ArrayList<GiftBean> list) {
        adapter.setNewData(list);

        adapter.setOnItemClickListener((adapter, view, position) -> {
            listener.onGiftClick(list.get(position));
        });

    }

    public void setListener(GiftListener listener) {
        this.listener = listener;
    }

    public interface GiftListener {
        void onGiftClick(GiftBean giftBean);
    }
}
