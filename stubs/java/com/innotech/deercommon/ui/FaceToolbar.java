// Stand-in for the maker's common library (com.innotech.deercommon, not served): a title bar with a back button.
package com.innotech.deercommon.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class FaceToolbar extends FrameLayout {
    private final TextView back;
    private final TextView title;
    private final TextView rightText;

    public FaceToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        back = new TextView(context);
        back.setText("<");
        back.setTextColor(Color.BLACK);
        back.setTextSize(22);
        back.setGravity(Gravity.CENTER);
        addView(back, new LayoutParams(height, height, Gravity.START | Gravity.CENTER_VERTICAL));
        title = new TextView(context);
        title.setTextColor(Color.BLACK);
        title.setTextSize(18);
        addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        rightText = new TextView(context);
        rightText.setVisibility(GONE);
        addView(rightText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
        setMinimumHeight(height);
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
}
