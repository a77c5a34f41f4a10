/*
 * Builds a padded row in code. The unread text takes the free width, which puts the new friends
 * entry at the right end. Taps on that entry go to the listener set through setListener.
 */
package vchat.faceme.message.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import vchat.faceme.message.R;

/**
 * The head of the messages tab: the unread count and the new friends entry.
 */
public class ConversationTopBar extends LinearLayout {
    private final TextView unread;
    private IConversationTop listener;

    public interface IConversationTop {
        void onNewFriendClick();
    }

    public ConversationTopBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        unread = new TextView(context);
        unread.setId(R.id.msgs_unread_count);
        addView(unread, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView newFriend = new TextView(context);
        newFriend.setId(R.id.msgs_new_friend);
        newFriend.setText(R.string.msgs_new_friends);
        newFriend.setOnClickListener(v -> {
            // With no listener set yet, the tap does nothing.
            if (listener != null) {
                listener.onNewFriendClick();
            }
        });
        addView(newFriend);
        // Fills the unread line from the start, with the string formatted for 0.
        setUnreadCount(0);
    }

    public void setListener(IConversationTop listener) {
        this.listener = listener;
    }

    public void setUnreadCount(int count) {
        // msgs_unread is a format string that takes the count.
        unread.setText(getResources().getString(R.string.msgs_unread, count));
    }
}
