/*
 * Shows a centered dialog listing online users through OnlineListView. The users and source come
 * from the constructor and are passed to the view when it is created. An item tap is forwarded to
 * the listener, which may be set before or after showing because the field is read only at tap
 * time. The dialog then dismisses. A close button also dismisses.
 */
package vchat.common.widget.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import vchat.common.R;
import vchat.common.entity.LureInfo;
import vchat.common.mvp.CenterFragmentDialog;
import vchat.common.widget.main.OnlineListView;

public class OnlineListDialog extends CenterFragmentDialog {
    private List<LureInfo.OnlineUser> users;
    private OnlineListView.Listener listener;
    private String source;

    /**
     * Used on framework re-creation. The users and source then stay null, since they are not
     * saved.
     */
    public OnlineListDialog() {
    }

    public void setListener(OnlineListView.Listener listener) {
        this.listener = listener;
    }

    public OnlineListDialog(List<LureInfo.OnlineUser> users, String source) {
        this.users = users;
        this.source = source;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_online_list, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        OnlineListView onlineView = view.findViewById(R.id.online_view);
        view.findViewById(R.id.close).setOnClickListener(v -> dismiss());
        // Passes the list together with the source string given at construction.
        onlineView.setData(users, source);
        // Forwards the tapped user and its extra message, then always dismisses, even when no
        // listener is set.
        onlineView.setListener((user, additionMsg) -> {
            if (listener != null) {
                listener.onItemClick(user, additionMsg);
            }
            dismiss();
        });
    }
}
