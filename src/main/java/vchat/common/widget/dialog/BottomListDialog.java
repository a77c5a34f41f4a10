/*
 * Bottom-anchored sheet that lists tappable text rows above a cancel button. Callers go through
 * builder(): addItems collects Item objects, and build creates the dialog, hands it the list and
 * makes it cancelable by back press and outside touch. On first creation, onCreate sizes the
 * window to full width at the bottom and fills the RecyclerView through Adapter. It routes each
 * row tap to that Item's listener, passing the dialog itself, so the listener decides whether to
 * dismiss. The cancel row cancels the dialog.
 */
package vchat.common.widget.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kevin.core.app.KlCore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import vchat.common.R;
import vchat.common.recycler.divider.DividerItemDecoration;

/**
 * 底部弹起列表Dialog
 */

public class BottomListDialog extends AppCompatDialog {
    /**
     * Set by the builder before the dialog is shown. The public constructor leaves it null.
     */
    private List<Item> items;
    /**
     * Created along with the dialog so onCreate can attach it to the list and feed it the items.
     */
    private Adapter adapter = new Adapter();

    /**
     * Reached only through the public constructor, which fixes the bottom-sheet theme.
     */
    private BottomListDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public BottomListDialog(Context context) {
        this(context, R.style.CommonBottomDialogTheme);
    }

    public static class BottomListDialogBuilder {
        private List<Item> items = new ArrayList<>();

        public BottomListDialogBuilder addItems(Item... items) {
            // Appends in argument order. Repeated calls add further rows, and duplicates are kept.
            Collections.addAll(this.items, items);
            return this;
        }

        public BottomListDialog build(Context context) {
            BottomListDialog bottomListDialog = new BottomListDialog(context);
            // The builder's list object itself is passed, not a copy.
            bottomListDialog.items = items;
            bottomListDialog.setCanceledOnTouchOutside(true);
            bottomListDialog.setCancelable(true);
            return bottomListDialog;
        }
    }

    public static class Item {
        private CharSequence text;
        private OnClickListener listener;
        /**
         * A resolved colour int, not a resource id. The adapter passes it straight to
         * setTextColor.
         */
        private int textColor;

        public Item(@StringRes int textRes, OnClickListener listener) {
            // Resolves both the string and the default colour through KlCore's context, so items
            // can be built before any dialog exists.
            this(KlCore.getContext().getString(textRes), KlCore.getContext().getResources().getColor(R.color.common_text_color_main) , listener);
        }

        public Item(CharSequence text, OnClickListener listener) {
            this(text, KlCore.getContext().getResources().getColor(R.color.common_text_color_main) , listener);
        }

        public Item(CharSequence text, int textColor, OnClickListener listener) {
            this.text = text;
            this.listener = listener;
            this.textColor = textColor;
        }

        public CharSequence getText() {
            return text;
        }

        public int getTextColor() {
            return textColor;
        }
    }

    public interface OnClickListener {
        void onClick(BottomListDialog dialog);
    }

    public static BottomListDialogBuilder builder() {
        return new BottomListDialogBuilder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.list_option_dialog);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;    //底部显示
        params.width = WindowManager.LayoutParams.MATCH_PARENT; //宽度为屏幕宽度
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;  //高度自适应
        window.setAttributes(params);

        RecyclerView rv = (RecyclerView) findViewById(R.id.recycler_view);
        rv.setLayoutManager(new LinearLayoutManager(getContext(), OrientationHelper.VERTICAL, false));
        DividerItemDecoration divider = new DividerItemDecoration(getContext(), 1);
        Drawable drawable = getContext().getResources().getDrawable(R.drawable.list_dialog_item_divider);
        divider.setDrawable(drawable);
        rv.addItemDecoration(divider);
        rv.setAdapter(adapter);
        adapter.setNewData(items);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Reads the row from this dialog's adapter by position. A row without a listener
                // ignores the tap, and the dialog stays open.
                Item item = BottomListDialog.this.adapter.getData().get(position);
                if (item.listener != null){
                    item.listener.onClick(BottomListDialog.this);
                }
            }
        });
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        findViewById(R.id.tv_cancel).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses cancel rather than dismiss, so a cancel listener set on the dialog fires
                // just as it does on back press.
                cancel();
            }
        });
    }

    private static class Adapter extends BaseQuickAdapter<Item, BaseViewHolder> {

        public Adapter() {
            super(R.layout.list_option_dialog_item);
        }

        @Override
        protected void convert(BaseViewHolder helper, Item item) {
            // Binds both text and colour to the single tv view of each row.
            helper.setText(R.id.tv, item.getText());
            helper.setTextColor(R.id.tv, item.getTextColor());
        }
    }


}
