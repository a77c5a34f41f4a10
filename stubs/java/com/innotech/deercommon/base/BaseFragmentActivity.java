// Stand-in for the maker's common library (com.innotech.deercommon, not served): a screen that shows one fragment
// under a status bar of the colour it names.
package com.innotech.deercommon.base;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

public abstract class BaseFragmentActivity extends AppCompatActivity {

    protected abstract Fragment createFragment();

    /** A colour resource for the status bar, or 0 to keep the theme's. */
    protected int getStatusBarColor() {
        return 0;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(android.R.id.list_container);
        setContentView(container);
        int color = getStatusBarColor();
        if (color != 0) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, color));
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.list_container, createFragment()).commitNow();
        }
    }
}
