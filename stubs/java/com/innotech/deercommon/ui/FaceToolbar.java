// Stand-in for the maker's common library (com.innotech.deercommon, not served): a title bar with a back button,
// a left title, a centred title and a right group of two images and a dot.
package com.innotech.deercommon.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

public class FaceToolbar extends FrameLayout {
    private final ImageView back;
    private final TextView leftTitle;
    private final TextView leftSecondTitle;
    private final TextView title;
    private final TextView rightText;
    private final LinearLayout rightLayout;
    private final ImageView rightImage1;
    private final ImageView rightImage2;
    private final ImageView rightImage3;
    private final ImageView rightDot;

    public FaceToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        int height = dp(48);
        LinearLayout left = new LinearLayout(context);
        left.setGravity(Gravity.CENTER_VERTICAL);
        back = new AppCompatImageView(context);
        back.setImageResource(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        back.setScaleType(ImageView.ScaleType.CENTER);
        left.addView(back, new LinearLayout.LayoutParams(height, height));
        leftTitle = new TextView(context);
        leftTitle.setTextColor(Color.BLACK);
        leftTitle.setTextSize(18);
        left.addView(leftTitle);
        leftSecondTitle = new TextView(context);
        leftSecondTitle.setTextColor(Color.GRAY);
        leftSecondTitle.setVisibility(GONE);
        left.addView(leftSecondTitle);
        addView(left, new LayoutParams(LayoutParams.WRAP_CONTENT, height, Gravity.START | Gravity.CENTER_VERTICAL));
        title = new TextView(context);
        title.setTextColor(Color.BLACK);
        title.setTextSize(18);
        addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        rightText = new TextView(context);
        rightText.setVisibility(GONE);
        addView(rightText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
        rightLayout = new LinearLayout(context);
        rightLayout.setGravity(Gravity.CENTER_VERTICAL);
        rightLayout.setVisibility(GONE);
        rightImage1 = new AppCompatImageView(context);
        rightImage2 = new AppCompatImageView(context);
        rightImage3 = new AppCompatImageView(context);
        rightImage3.setVisibility(GONE);
        rightDot = new AppCompatImageView(context);
        rightDot.setBackgroundColor(Color.RED);
        rightLayout.addView(rightImage3, new LinearLayout.LayoutParams(height, height));
        rightLayout.addView(rightImage2, new LinearLayout.LayoutParams(height, height));
        rightLayout.addView(rightImage1, new LinearLayout.LayoutParams(height, height));
        rightLayout.addView(rightDot, new LinearLayout.LayoutParams(dp(6), dp(6)));
        addView(rightLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, height, Gravity.END | Gravity.CENTER_VERTICAL));
        setMinimumHeight(height);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setTitleText(String text) {
        title.setText(text);
    }

    public void setBackClickListener(OnClickListener listener) {
        back.setOnClickListener(listener);
    }

    /** The text button at the end of the bar, hidden until a caller shows it. */
    public TextView getRightText() {
        return rightText;
    }

    public ImageView getLeftImage() {
        return back;
    }

    public TextView getLeftTitle() {
        return leftTitle;
    }

    /** A second text after the left title (e.g. a count), hidden until a caller shows it. */
    public TextView getLeftSecondTitle() {
        return leftSecondTitle;
    }

    /** The text button at the end of the bar; an empty text hides it. */
    public void setRightText(String text) {
        rightText.setText(text);
        rightText.setVisibility(text == null || text.isEmpty() ? GONE : VISIBLE);
    }

    public void setLeftTitleText(int resId) {
        leftTitle.setText(resId);
    }

    public void setLeftTitleText(String text) {
        leftTitle.setText(text);
    }

    public View getRightLayout() {
        return rightLayout;
    }

    public ImageView getRightImage1() {
        return rightImage1;
    }

    public ImageView getRightImage2() {
        return rightImage2;
    }

    public ImageView getRightImage3() {
        return rightImage3;
    }

    /** Shows the first right image with this picture (and the right group with it). */
    public void setRightImage1(int resId) {
        rightImage1.setImageResource(resId);
        rightImage1.setVisibility(VISIBLE);
        rightLayout.setVisibility(VISIBLE);
    }

    public void setRightImage2(int resId) {
        rightImage2.setImageResource(resId);
        rightImage2.setVisibility(VISIBLE);
        rightLayout.setVisibility(VISIBLE);
    }

    public void setOnRightImage1ClickListener(OnClickListener listener) {
        rightImage1.setOnClickListener(listener);
    }

    public ImageView getRightDotImage() {
        return rightDot;
    }

    public void setOnRightClickListener(OnClickListener listener) {
        rightLayout.setOnClickListener(listener);
        rightText.setOnClickListener(listener);
    }

    public void setTitleRes(int resId) {
        title.setText(resId);
    }

    /** The centred title's colour, a colour resource. */
    public void setTitleColor(int colorRes) {
        title.setTextColor(ContextCompat.getColor(getContext(), colorRes));
    }

    /** The left title's colour, a colour resource. */
    public void setLeftTitleColor(int colorRes) {
        leftTitle.setTextColor(ContextCompat.getColor(getContext(), colorRes));
    }

    public void setLeftImage(int resId) {
        back.setImageResource(resId);
    }

    /** The bar's background, a colour resource. */
    public void setBgColor(int colorRes) {
        setBackgroundColor(ContextCompat.getColor(getContext(), colorRes));
    }
}
