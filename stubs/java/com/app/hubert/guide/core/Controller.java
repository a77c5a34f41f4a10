// Stand-in for NewbieGuide's Controller (not served): puts each guide page over the screen's content; remove() moves on.
package com.app.hubert.guide.core;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.app.hubert.guide.model.GuidePage;

import java.util.List;

public class Controller {
    private final Activity activity;
    private final List<GuidePage> pages;
    private int index = -1;
    private View current;

    Controller(Activity activity, List<GuidePage> pages) {
        this.activity = activity;
        this.pages = pages;
    }

    void showNext() {
        index++;
        if (index >= pages.size()) {
            return;
        }
        GuidePage page = pages.get(index);
        // Pages go into the content view, not the decor view as in NewbieGuide.
        ViewGroup content = activity.findViewById(android.R.id.content);
        FrameLayout layer = new FrameLayout(activity);
        layer.setBackgroundColor(page.getBackgroundColor());
        layer.setOnClickListener(v -> remove());
        View view = LayoutInflater.from(activity).inflate(page.getLayoutRes(), layer, true);
        content.addView(layer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        current = layer;
        if (page.getOnLayoutInflatedListener() != null) {
            page.getOnLayoutInflatedListener().onLayoutInflated(view, this);
        }
    }

    /**
     * Moves on to the next page; NewbieGuide's remove() closes the whole guide.
     */
    public void remove() {
        if (current != null && current.getParent() instanceof ViewGroup) {
            ((ViewGroup) current.getParent()).removeView(current);
        }
        current = null;
        showNext();
    }
}
