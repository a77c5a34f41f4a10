/*
 * Gives each item except the adapter's first a left inset of the given pixel width, so gaps appear
 * only between items.
 */
package vchat.faceme.message.view.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A space before every user of a horizontal strip but the first.
 */
public class UserItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public UserItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // With space 8, item 0 sits flush and items 1, 2, … each start 8px after the one before.
        if (parent.getChildAdapterPosition(view) != 0) {
            outRect.left = space;
        }
    }
}
