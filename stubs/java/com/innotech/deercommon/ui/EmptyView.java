// Stand-in for the maker's common library (com.innotech.deercommon, not served): an empty state with a picture,
// a hint and an optional button.
package com.innotech.deercommon.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class EmptyView extends LinearLayout {
    private final ImageView image;
    private final TextView hint;
    private final TextView button;

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        image = new ImageView(context);
        hint = new TextView(context);
        hint.setGravity(Gravity.CENTER);
        button = new TextView(context);
        button.setGravity(Gravity.CENTER);
        button.setVisibility(GONE);
        addView(image, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(hint, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setImageResource(int resId) {
        image.setImageResource(resId);
    }

    public void setHintText(String text) {
        hint.setText(text);
    }

    public TextView getHintText() {
        return hint;
    }

    public TextView getHintButton() {
        return button;
    }

    public void setButton(String text, OnClickListener listener) {
        button.setText(text);
        button.setOnClickListener(listener);
        button.setVisibility(VISIBLE);
    }
}
