/*
 * Lays out a 40dp avatar and a name in a padded horizontal row. setCardData fills both from an
 * ImCardInfoBean and builds a new light grey background on each call, with each corner 12dp when
 * its flag is set and 2dp otherwise.
 */
package vchat.faceme.message.view.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.SizeUtils;
import com.kevin.core.imageloader.FaceImageView;

import vchat.common.greendao.im.ImCardInfoBean;

/**
 * A shared group's card: its picture and name. The flags say which corners are round, by the card's place
 * in a run of messages from one side.
 */
public class GroupShareCardView extends LinearLayout {
    public static final int FLAG_TOP = 1;
    public static final int FLAG_END = 2;
    public static final int FLAG_START = 4;
    public static final int FLAG_BOTTOM = 8;

    private final FaceImageView avatar;
    private final TextView name;

    public GroupShareCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = SizeUtils.dp2px(10);
        setPadding(pad, pad, pad, pad);
        avatar = new FaceImageView(context);
        addView(avatar, new LayoutParams(SizeUtils.dp2px(40), SizeUtils.dp2px(40)));
        name = new TextView(context);
        name.setPadding(pad, 0, 0, 0);
        addView(name);
    }

    public void setCardData(ImCardInfoBean card, int flags) {
        name.setText(card.getName());
        avatar.loadImage(card.getAvatar());
        float r = SizeUtils.dp2px(12);
        float s = SizeUtils.dp2px(2);
        // FLAG_TOP rounds the top-left corner, FLAG_END the top-right, FLAG_BOTTOM the
        // bottom-right and FLAG_START the bottom-left.
        float topLeft = (flags & FLAG_TOP) != 0 ? r : s;
        float topRight = (flags & FLAG_END) != 0 ? r : s;
        float bottomRight = (flags & FLAG_BOTTOM) != 0 ? r : s;
        float bottomLeft = (flags & FLAG_START) != 0 ? r : s;
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xFFF2F2F2);
        // Radii go in x,y pairs in the order top-left, top-right, bottom-right, bottom-left. Flags
        // 3 (TOP|END) give 12dp top corners and 2dp bottom ones.
        bg.setCornerRadii(new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft});
        setBackground(bg);
    }
}
