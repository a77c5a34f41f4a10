/*
 * Builds its row in code, left to right: back button, avatar, title, level view, tip image, then
 * the two right images. The avatar, tip and right images start gone. Callers reach every part
 * except the back button through getters, and they fill or show those parts themselves.
 */
package vchat.faceme.message.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import vchat.common.util.DisplayUtil;
import vchat.common.widget.UserAvatarView;
import vchat.common.widget.UserNameView;
import vchat.common.widget.main.MyLevelView;
import vchat.faceme.message.R;

/**
 * The chat's title bar: back on the left, the conversation's name, and two image buttons on the right that
 * show once an image is set.
 */
public class ConversationToolBar extends LinearLayout {
    private final AppCompatImageView back;
    private final UserAvatarView leftTitleImage;
    private final UserNameView leftTitle;
    private final MyLevelView myLevelView;
    private final AppCompatImageView leftTipImage;
    private final AppCompatImageView rightImage1;
    private final AppCompatImageView rightImage2;

    public ConversationToolBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // One square size, from DisplayUtil.dip2px of 40, serves the back button, the avatar and
        // the right images; the tip image takes half of it.
        int size = DisplayUtil.dip2px(context, 40);
        back = new AppCompatImageView(context);
        back.setImageResource(R.drawable.chat_back);
        // Gives the icon-only back button a spoken label for accessibility services.
        back.setContentDescription(context.getString(R.string.chat_back));
        addView(back, new LayoutParams(size, size));
        leftTitleImage = new UserAvatarView(context, null);
        leftTitleImage.setVisibility(GONE);
        addView(leftTitleImage, new LayoutParams(size, size));
        leftTitle = new UserNameView(context, null);
        leftTitle.setSingleLine();
        // Width 0 with weight 1 makes the title take whatever the fixed-size items leave, so a
        // long name is cut to one line instead of pushing the right buttons off the bar.
        addView(leftTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        myLevelView = new MyLevelView(context, null);
        addView(myLevelView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        leftTipImage = new AppCompatImageView(context);
        leftTipImage.setVisibility(GONE);
        addView(leftTipImage, new LayoutParams(size / 2, size / 2));
        rightImage1 = new AppCompatImageView(context);
        rightImage1.setVisibility(GONE);
        addView(rightImage1, new LayoutParams(size, size));
        rightImage2 = new AppCompatImageView(context);
        rightImage2.setVisibility(GONE);
        addView(rightImage2, new LayoutParams(size, size));
    }

    public UserNameView getLeftTitle() {
        return leftTitle;
    }

    public UserAvatarView getLeftTitleImage() {
        return leftTitleImage;
    }

    public MyLevelView getMyLevelView() {
        return myLevelView;
    }

    public AppCompatImageView getLeftTipImage() {
        return leftTipImage;
    }

    public AppCompatImageView getRightImage1() {
        return rightImage1;
    }

    public AppCompatImageView getRightImage2() {
        return rightImage2;
    }

    public void setRightImage1(int resId) {
        rightImage1.setImageResource(resId);
        // Nothing here hides it again; a caller that needs to does so through getRightImage1.
        rightImage1.setVisibility(VISIBLE);
    }

    public void setRightImage2(int resId) {
        rightImage2.setImageResource(resId);
        rightImage2.setVisibility(VISIBLE);
    }

    public void setLeftClickListener(View.OnClickListener listener) {
        // Only the back icon gets a listener here; the avatar and title get none.
        back.setOnClickListener(listener);
    }
}
