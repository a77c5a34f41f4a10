/*
 * Inflates the shared title bar layout once per instance and offers setters for the left and right
 * buttons and the title. Setting an icon also makes its button area visible, and the whole bar
 * gets a white background.
 */
package vchat.common.web.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import vchat.common.R;

public class WebTitleBarManager {
    Context context;
    LayoutInflater inflater = null;

    View rootView;

    ImageView iconLeft;
    RelativeLayout layoutLeft;
    TextView titleText;

    ImageView iconRight;
    RelativeLayout layoutRight;

    ImageView iconRightTwo;
    RelativeLayout layoutRightTwo;

    public WebTitleBarManager(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);

        // Inflated with no parent, so the caller has to add getView() to a container itself.
        rootView = inflater.inflate(R.layout.common_layout_bar, null);

        LinearLayout layoutBar = rootView.findViewById(R.id.layout_bar);
        iconLeft = rootView.findViewById(R.id.icon_left);
        layoutLeft = rootView.findViewById(R.id.layout_left);

        titleText = rootView.findViewById(R.id.text_title);

        iconRight = rootView.findViewById(R.id.icon_right);
        layoutRight = rootView.findViewById(R.id.layout_right);

        iconRight = rootView.findViewById(R.id.icon_right);

        layoutRightTwo = rootView.findViewById(R.id.layout_right_two);
        iconRightTwo = rootView.findViewById(R.id.icon_right_two);

        layoutBar.setBackgroundResource(R.color.common_white);
    }


    public View getView() {
        return rootView;
    }

    /**
     * The left icon is set as the image, while the right icon below is set as the background and
     * so fills the view bounds.
     */
    public void setLeftIcon(int resId) {
        layoutLeft.setVisibility(View.VISIBLE);
        iconLeft.setImageResource(resId);
    }

    /**
     * Listeners go on the enclosing layouts, so the whole button area responds to clicks, not only
     * the icon.
     */
    public void setLeftClickListener(View.OnClickListener listener) {
        layoutLeft.setOnClickListener(listener);
    }

    public void setRightIcon(int resId) {
        layoutRight.setVisibility(View.VISIBLE);
        iconRight.setBackgroundResource(resId);
    }

    public void setRightClickListener(View.OnClickListener listener) {
        layoutRight.setOnClickListener(listener);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }
}
