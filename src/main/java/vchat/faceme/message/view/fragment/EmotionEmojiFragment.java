/*
 * Shows a 7-column grid of emoji that types into the shared chat input, plus a delete key.
 * initView wires the grid, spacing and click handlers, then asks the presenter to load emoji. The
 * presenter answers through showItems, which swaps the adapter's data. The presenter also toggles
 * the delete key through setDeleteEnabled. Both the emoji taps and the delete key go through
 * ProviderFactory's input provider rather than an edit field owned by this fragment.
 */
package vchat.faceme.message.view.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.MultipleItemRvAdapter;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.kevin.core.app.KlCore;
import com.kevin.core.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

import vchat.common.mvp.ForegroundFragment;
import vchat.common.provider.ProviderFactory;
import vchat.faceme.message.R;
import vchat.faceme.message.presenter.EmotionEmojiContract;
import vchat.faceme.message.presenter.EmotionEmojiContract.Item;
import vchat.faceme.message.presenter.EmotionEmojiPresenter;

public class EmotionEmojiFragment extends ForegroundFragment<EmotionEmojiContract.Presenter> implements EmotionEmojiContract.View {

    /**
     * Created with the fragment, so refreshAdapter can run before initView has attached it to the
     * RecyclerView.
     */
    private Adapter adapter = new Adapter();
    private View delIcon;
    /**
     * Starts as an empty list and is replaced, not copied, each time the presenter delivers items.
     */
    private List<Item> items = new ArrayList<>();

    private void refreshAdapter() {
        adapter.setNewData(items);
    }

    @Override
    public void showItems(List<Item> items) {
        this.items = items;
        refreshAdapter();
    }

    @Override
    protected EmotionEmojiContract.Presenter createPresenter() {
        return new EmotionEmojiPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_emotion_emoji_list;

    }

    @Override
    public void setDeleteEnabled(boolean enabled) {
        // delIcon is bound in initView, so this callback expects the view to exist already.
        delIcon.setEnabled(enabled);
    }

    @Override
    protected void initView(View view) {
        delIcon = view.findViewById(R.id.del_icon);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setAdapter(adapter);
        // The column count is used by both the layout manager and the spacing decoration, so they
        // stay in step.
        int spanCount = 7;
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), spanCount, GridLayoutManager.VERTICAL, false);
        final int verticalSpaceHeight = DensityUtil.dip2px(KlCore.getContext(), 11f);
        final int horizontalSpaceWidth = DensityUtil.dip2px(KlCore.getContext(), 12f);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Offsets split the total horizontal gap so every cell loses the same width.
                // Example with a 14px gap and 7 columns: column 0 gets left 0, right 12; column 3
                // gets left 6, right 6; column 6 gets left 12, right 0. Each cell gives up 12px,
                // and neighbours end up 14px apart.
                int itemPosition = parent.getChildAdapterPosition(view);
                int column = itemPosition % spanCount;
                outRect.left = column * horizontalSpaceWidth / spanCount;
                outRect.right = horizontalSpaceWidth - (column + 1) * horizontalSpaceWidth / spanCount;
                // Only rows after the first get a top gap, so the grid starts flush with the top.
                if (itemPosition >= spanCount) {
                    outRect.top = verticalSpaceHeight;
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        // Items of type TYPE_EMPTY take up a grid cell but insert nothing when tapped.
        adapter.setOnItemClickListener((adapter, view1, position) -> {
            Item item = (Item) adapter.getData().get(position);
            if (item.getType() != Item.TYPE_EMPTY) {
                ProviderFactory
                        .getInstance().getInputProvider()
                        .insertText(item.getEmoji());
            }
        });

        // Called after the adapter and click listener are set, so items delivered through
        // showItems land in a wired list.
        presenter.loadEmojis();

        // The delete key sends a DEL key code to the input provider instead of editing text
        // itself.
        delIcon.setOnClickListener(v -> {
            ProviderFactory.getInstance().getInputProvider().sendKeyCode(KeyEvent.KEYCODE_DEL);
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * The view type of each row comes straight from Item.getType, and registerItemProvider maps
     * those types to providers.
     */
    private static class Adapter extends MultipleItemRvAdapter<Item, BaseViewHolder> {
        {
            finishInitialize();
        }

        Adapter() {
            super(null);
        }

        @Override
        protected int getViewType(Item item) {
            return item.getType();
        }

        @Override
        public void registerItemProvider() {
            mProviderDelegate.registerProvider(new EmotionEmojiFragment.EmojiProvider());
        }
    }

    /**
     * Binds the item's emoji string into the tv text view; subclasses supply only the layout and
     * the view type.
     */
    private abstract static class AbsEmojiProvider extends BaseItemProvider<Item, BaseViewHolder> {
        @Override
        public void convert(BaseViewHolder helper, Item item, int position) {
            helper.setText(R.id.tv, item.getEmoji());
        }
    }

    private static class EmojiProvider extends AbsEmojiProvider {

        @Override
        public int layout() {
            return R.layout.fragment_emotion_emoji_item;
        }

        @Override
        public int viewType() {
            return Item.TYPE_EMOJI;
        }
    }
}
