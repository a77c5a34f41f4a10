/*
 * Shows seven game icons inflated from a layout. Once data arrives, each icon is loaded by list
 * position and opens that game's web page in WebActivity when tapped. Every constructor ends in
 * the three-argument one, which inflates and binds the views, so setData can be called straight
 * after construction.
 */
package vchat.contacts.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kevin.core.imageloader.FaceImageView;

import java.util.List;

import vchat.common.entity.GameCenterBean;
import vchat.common.web.view.WebActivity;
import vchat.contacts.R;

/**
 * 游戏列表
 */
public class GameListView extends FrameLayout {

    /**
     * One image per layout slot; setData fills them in declaration order from list indexes 0 to 6.
     */
    private FaceImageView luckyDrawView;
    private FaceImageView luckyKnifeView;
    private FaceImageView luckyWheelView;
    private FaceImageView happyScratchView;
    private FaceImageView luckyEggsView;
    private FaceImageView luckSlotsView;
    private FaceImageView luckSpinView;

    public GameListView(@NonNull Context context) {
        this(context, null);
    }

    public GameListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GameListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Passing this view as parent attaches the inflated layout to it and returns this view, so the
     * lookups below search its new children.
     */
    public void initViews(Context context) {
        View root = LayoutInflater.from(context).inflate(R.layout.view_game_list, this);
        luckyDrawView = root.findViewById(R.id.lucky_draw);
        luckyKnifeView = root.findViewById(R.id.lucky_knife);
        luckyWheelView = root.findViewById(R.id.lucky_wheel);
        happyScratchView = root.findViewById(R.id.happy_scratch);
        luckyEggsView = root.findViewById(R.id.lucky_eggs);
        luckSlotsView = root.findViewById(R.id.lucky_slots);
        luckSpinView = root.findViewById(R.id.luck_spin);
    }

    public void setData(List<GameCenterBean.GameInfo> gameIconList) {
        // Each slot reads a fixed index, so at least seven entries are needed. With fewer, nothing
        // is loaded and earlier icons and listeners stay; entries past index 6 are ignored.
        if (gameIconList.size() >= 7){

            luckyDrawView.setPlaceholder(R.drawable.common_shape_bg_gray_15);
            luckyDrawView.loadImage(gameIconList.get(0).getIcon_url());

            luckyKnifeView.setPlaceholder(R.drawable.common_shape_bg_gray_15);
            luckyKnifeView.loadImage(gameIconList.get(1).getIcon_url());

            luckyWheelView.setPlaceholder(R.drawable.common_shape_bg_gray_15);
            luckyWheelView.loadImage(gameIconList.get(2).getIcon_url());

            happyScratchView.setPlaceholder(R.drawable.common_shape_bg_gray_15);
            happyScratchView.loadImage(gameIconList.get(3).getIcon_url());

            luckyEggsView.setPlaceholder(R.drawable.common_shape_bg_gray_15);
            luckyEggsView.loadImage(gameIconList.get(4).getIcon_url());

            luckSlotsView.setPlaceholder(R.drawable.common_shape_bg_gray_15);
            luckSlotsView.loadImage(gameIconList.get(5).getIcon_url());

            luckSpinView.setPlaceholder(R.drawable.common_shape_bg_gray_15);
            luckSpinView.loadImage(gameIconList.get(6).getIcon_url());

            // Each listener reads the list when tapped, so it opens the H5 address at its index in
            // the list passed here, with an empty title and the flag true.
            luckyDrawView.setOnClickListener(view -> {
                WebActivity.startWithTitle(getContext(), gameIconList.get(0).getH5_address(), "", true);
            });
            luckyKnifeView.setOnClickListener(view -> {
                WebActivity.startWithTitle(getContext(), gameIconList.get(1).getH5_address(), "", true);
            });
            luckyWheelView.setOnClickListener(view -> {
                WebActivity.startWithTitle(getContext(), gameIconList.get(2).getH5_address(), "", true);
            });
            happyScratchView.setOnClickListener(view -> {
                WebActivity.startWithTitle(getContext(), gameIconList.get(3).getH5_address(), "", true);
            });
            luckyEggsView.setOnClickListener(view -> {
                WebActivity.startWithTitle(getContext(), gameIconList.get(4).getH5_address(), "", true);
            });
            luckSlotsView.setOnClickListener(view -> {
                WebActivity.startWithTitle(getContext(), gameIconList.get(5).getH5_address(), "", true);
            });
            luckSpinView.setOnClickListener(view -> {
                WebActivity.startWithTitle(getContext(), gameIconList.get(6).getH5_address(), "", true);
            });
        }

    }
}
