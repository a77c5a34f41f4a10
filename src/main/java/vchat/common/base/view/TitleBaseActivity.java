package vchat.common.base.view;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.innotech.deercommon.ui.FaceToolbar;

import vchat.common.mvp.ForegroundActivity;

/**
 * A screen with a title bar above its layout: the bar's back button closes it. Subclasses give the layout
 * (getLayoutId), the status bar colour (getStatusBarColor, 0 keeps the theme's) and fill the screen in initData.
 */
public abstract class TitleBaseActivity<P> extends ForegroundActivity<P> {
    private FaceToolbar titleView;

    protected int getStatusBarColor() {
        return 0;
    }

    public abstract void initData(Bundle savedInstanceState);

    public FaceToolbar getTitleView() {
        return titleView;
    }

    @Override
    protected final void initViews(Bundle savedInstanceState) {
        ViewGroup content = findViewById(android.R.id.content);
        View layout = content.getChildAt(0);
        content.removeAllViews();
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        titleView = new FaceToolbar(this, null);
        titleView.setBackClickListener(v -> finish());
        root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        if (layout != null) {
            root.addView(layout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        }
        content.addView(root);
        int color = getStatusBarColor();
        if (color != 0) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, color));
            titleView.setBackgroundColor(ContextCompat.getColor(this, color));
        }
        initData(savedInstanceState);
    }
}
