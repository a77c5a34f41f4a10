// Stand-in for NewbieGuide's Builder (not served): collects guide pages and shows them once per label unless told always.
package com.app.hubert.guide.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.app.hubert.guide.model.GuidePage;

import java.util.ArrayList;
import java.util.List;

public class Builder {
    private final Activity activity;
    private final List<GuidePage> pages = new ArrayList<>();
    private String label = "";
    private boolean alwaysShow;

    public Builder(Activity activity) {
        this.activity = activity;
    }

    public Builder setLabel(String label) {
        this.label = label;
        return this;
    }

    public Builder alwaysShow(boolean alwaysShow) {
        this.alwaysShow = alwaysShow;
        return this;
    }

    public Builder addGuidePage(GuidePage page) {
        pages.add(page);
        return this;
    }

    /**
     * Shows at once and accepts an unset, empty label; NewbieGuide posts the showing and throws
     * when no label was set.
     */
    public Controller show() {
        SharedPreferences sp = activity.getSharedPreferences("NewbieGuide", Context.MODE_PRIVATE);
        Controller controller = new Controller(activity, pages);
        if (!alwaysShow && sp.getBoolean(label, false)) {
            return controller;
        }
        sp.edit().putBoolean(label, true).apply();
        controller.showNext();
        return controller;
    }
}
