/*
 * Draws a divider after each item except the adapter's last. getItemOffsets reserves the
 * drawable's height below a row (vertical) or its width to the right (horizontal). onDraw paints
 * the drawable into exactly that gap. Both methods skip the last item through isLast, and both do
 * nothing until setDrawable has given a drawable.
 */
package vchat.common.recycler.divider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a drawable between the rows of a list: under each row but the last (orientation 1, vertical),
 * or after each column but the last (0, horizontal).
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Any orientation other than 1 is treated as horizontal.
     */
    private static final int VERTICAL = 1;

    private final int orientation;
    /**
     * Null until setDrawable is called; while null, no space is reserved and nothing is drawn.
     */
    private Drawable divider;

    public DividerItemDecoration(Context context, int orientation) {
        this.orientation = orientation;
    }

    public void setDrawable(Drawable d) {
        divider = d;
    }

    /**
     * Also true when there is no adapter, which suppresses every divider. With 5 items, only
     * position 4 counts as last.
     */
    private boolean isLast(View view, RecyclerView parent) {
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        return adapter == null || parent.getChildAdapterPosition(view) == adapter.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (divider == null || isLast(view, parent)) {
            outRect.setEmpty();
        } else if (orientation == VERTICAL) {
            // The gap equals the drawable's intrinsic height, the same height onDraw gives its
            // bounds.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent)) {
                continue;
            }
            if (orientation == VERTICAL) {
                int top = child.getBottom();
                // The divider spans the list's width inside its padding and starts at the child's
                // bottom, filling the gap getItemOffsets left.
                divider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + divider.getIntrinsicHeight());
            } else {
                // The divider spans the list's height inside its padding and starts at the child's
                // right edge.
                int left = child.getRight();
                divider.setBounds(left, parent.getPaddingTop(), left + divider.getIntrinsicWidth(), parent.getHeight() - parent.getPaddingBottom());
            }
            divider.draw(c);
        }
    }
}
