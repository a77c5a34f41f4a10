/*
 * Builds a popup menu for one conversation row and routes the chosen item. Mark read and delete go
 * back to the caller through IConversationItemHandle, while pinning is done here by a background
 * model call. Each item id reuses the string resource id of its title, so the click listener can
 * match on the same constants. After a successful pin, the conversation's message is posted on the
 * EventBus as a ConverMessageEvent.
 */
package vchat.faceme.message.utily;

import android.app.Activity;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import org.greenrobot.eventbus.EventBus;

import vchat.common.event.ConverMessageEvent;
import vchat.common.im.bean.DisplayConversation;
import vchat.common.im.bean.VisitorsConversation;
import vchat.common.mvp.IExec;
import vchat.common.mvp.LocaleException;
import vchat.common.mvp.RxTools2Kt;
import vchat.faceme.message.R;
import vchat.faceme.message.model.MessageModleImpl;

/**
 * The menu of a conversation row: mark read (when it has unread messages), pin to top, delete. The visitors
 * row can only be deleted.
 */
public class ConversationItemHandler {

    public interface IConversationItemHandle {
        void onClearUnread();

        void onDelete();
    }

    public static void showOperationMenu(Activity activity, DisplayConversation conversation, View anchor, IConversationItemHandle handle) {
        PopupMenu menu = new PopupMenu(activity, anchor);
        boolean visitors = conversation instanceof VisitorsConversation;
        // Mark read is offered only for a non-visitors row with at least one unread message; a
        // count of 0 leaves it out.
        if (!visitors && conversation.getUnreadMessageCount() > 0) {
            menu.getMenu().add(Menu.NONE, R.string.msgs_mark_read, Menu.NONE, R.string.msgs_mark_read);
        }
        if (!visitors) {
            menu.getMenu().add(Menu.NONE, R.string.msgs_set_top, Menu.NONE, R.string.msgs_set_top);
        }
        // Delete is added for every row, so a visitors row shows only this one item.
        menu.getMenu().add(Menu.NONE, R.string.msgs_delete, Menu.NONE, R.string.msgs_delete);
        menu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.string.msgs_mark_read) {
                handle.onClearUnread();
            } else if (item.getItemId() == R.string.msgs_set_top) {
                setTop(activity, conversation);
            } else {
                handle.onDelete();
            }
            // Returning true marks the click as handled.
            return true;
        });
        menu.show();
    }

    /** Pins the conversation; the list then moves it to the top. */
    private static void setTop(Activity activity, DisplayConversation conversation) {
        RxTools2Kt.exec(new IExec<Boolean>() {
            @Override
            public Boolean doInBackground() {
                return new MessageModleImpl(activity).setTop(conversation.getConversationType(), conversation.getTargetId(), true);
            }

            @Override
            public void onSuccess(Boolean done) {
                // A false result, or a conversation with no message, posts nothing, so no listener
                // hears of the pin.
                if (done && conversation.getMessage() != null) {
                    EventBus.getDefault().post(new ConverMessageEvent(conversation.getMessage()));
                }
            }

            @Override
            public void onError(LocaleException e) {
            }
        });
    }
}
