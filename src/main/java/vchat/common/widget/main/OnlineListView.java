/*
 * Builds one inflated row, with avatar and name, for each online user in a vertical list. setData
 * clears the old rows first, so each call replaces the list. A tap passes the row's user and the
 * source string from setData to whatever listener is set at the time of the tap.
 */
package vchat.common.widget.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kevin.core.imageloader.FaceImageView;

import java.util.List;

import vchat.common.R;
import vchat.common.entity.LureInfo;

/**
 * A column of online users, avatar and name; a tap on one reports the user with the source the list was
 * given.
 */
public class OnlineListView extends LinearLayout {
    private Listener listener;

    public OnlineListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public interface Listener {
        void onItemClick(LureInfo.OnlineUser user, String additionMsg);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setData(List<LureInfo.OnlineUser> users, String source) {
        // Rows are cleared first so repeated calls do not pile up; with a null list the view stays
        // empty.
        removeAllViews();
        if (users == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (LureInfo.OnlineUser user : users) {
            // Inflated unattached so addView can add the row with this layout's params.
            View row = inflater.inflate(R.layout.online_list_item, this, false);
            FaceImageView avatar = row.findViewById(R.id.face_image_view);
            avatar.asCircle();
            avatar.loadImage(user.getAvatar());
            ((TextView) row.findViewById(R.id.name)).setText(user.getNickname());
            row.setOnClickListener(v -> {
                // The listener is read at tap time, so one set after setData still gets the taps.
                if (listener != null) {
                    listener.onItemClick(user, source);
                }
            });
            addView(row);
        }
    }
}
