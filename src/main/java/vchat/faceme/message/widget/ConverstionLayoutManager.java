package vchat.faceme.message.widget;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The message list's layout: newest at the bottom; a change of rows while laying out is not fatal.
 */
public class ConverstionLayoutManager extends LinearLayoutManager {

    public ConverstionLayoutManager(Context context) {
        super(context, VERTICAL, false);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // the rows changed under the layout; the next pass draws them
        }
    }
}
