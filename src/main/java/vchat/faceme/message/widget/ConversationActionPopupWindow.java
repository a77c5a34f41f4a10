/*
 * Each show call builds one white text entry per menu string and anchors the window on the row. A
 * tapped entry dismisses the window and reports its index into menuItems. The window wraps its
 * content and closes on a touch outside it.
 */
package vchat.faceme.message.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.blankj.utilcode.util.SizeUtils;

import java.util.List;

/**
 * The long-press menu of a message row: one entry per action, shown beside the row on its side
 * (Gravity.START for received rows, END for sent ones).
 */
public class ConversationActionPopupWindow extends PopupWindow {
    public interface OnActionClickListener {
        void onActionClick(int index);
    }

    private final LinearLayout content;
    private final List<String> menuItems;
    private final int gravity;

    public ConversationActionPopupWindow(Context context, List<String> menuItems, int gravity) {
        super(context);
        this.menuItems = menuItems;
        this.gravity = gravity;
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setBackgroundColor(0xFF333333);
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void show(View anchor, int offset, OnActionClickListener listener) {
        // Rebuilt on each show, so a reused window never holds its entries twice.
        content.removeAllViews();
        for (int i = 0; i < menuItems.size(); i++) {
            final int index = i;
            TextView item = new TextView(anchor.getContext());
            item.setText(menuItems.get(i));
            item.setTextColor(Color.WHITE);
            int pad = SizeUtils.dp2px(10);
            item.setPadding(pad, pad, pad, pad);
            item.setOnClickListener(v -> {
                // Dismissed before the listener runs, so a listener that opens another window
                // finds this one closed.
                dismiss();
                listener.onActionClick(index);
            });
            content.addView(item);
        }
        // A y offset of minus the anchor's height lifts the window from below the row to the row's
        // top edge. The x offset is mirrored for END, so offset 20 moves the window 20px inward
        // from either side.
        showAsDropDown(anchor, gravity == Gravity.END ? -offset : offset, -anchor.getHeight(), gravity);
    }
}
