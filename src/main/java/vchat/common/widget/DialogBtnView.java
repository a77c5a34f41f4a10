/*
 * A horizontal, centred button row of an icon and a text view, configured through setters for
 * text, icon, background, text size and colour.
 */
package vchat.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * A dialog button: an optional icon before its text, both centred.
 */
public class DialogBtnView extends LinearLayout {
    private final AppCompatImageView iconView;
    private final AppCompatTextView textView;

    public DialogBtnView(Context context) {
        // Buttons built in code go through the XML constructor with no attributes.
        this(context, null);
    }

    public DialogBtnView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        iconView = new AppCompatImageView(context);
        // The icon stays hidden until setBtnIcon, which shows it; nothing here hides it again.
        iconView.setVisibility(View.GONE);
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        textView = new AppCompatTextView(context);
        textView.setGravity(Gravity.CENTER);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // 4dp converted to pixels, for example 8px at density 2. The margin stays when the icon is
        // hidden, which shifts the text slightly right of centre.
        params.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        addView(textView, params);
    }

    public void setBtnText(CharSequence text) {
        textView.setText(text);
    }

    public void setBtnIcon(@DrawableRes int res) {
        iconView.setImageResource(res);
        iconView.setVisibility(View.VISIBLE);
    }

    public void setBtnBackground(@DrawableRes int res) {
        setBackgroundResource(res);
    }

    public void setBtnTextSize(int sp) {
        // Sizes in sp scale with the user's font-size setting.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    public void setBtnTextColor(@ColorInt int color) {
        textView.setTextColor(color);
    }
}
