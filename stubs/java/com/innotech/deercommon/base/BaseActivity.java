// Stand-in for the maker's common library (com.innotech.deercommon, not served): the screen base that sets the
// layout, binds the views and the presenter, then calls initViews.
package com.innotech.deercommon.base;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.innotech.deercommon.basemvp.BasePresenter;

import butterknife.ButterKnife;
import butterknife.Unbinder;

public abstract class BaseActivity<P> extends AppCompatActivity {
    protected P presenter;
    private Unbinder unbinder;

    protected int getLayoutId() {
        return 0;
    }

    protected void initViews(Bundle savedInstanceState) {
    }

    /** A colour resource for the status bar, or 0 to keep the theme's. */
    protected int getStatusBarColorRes() {
        return 0;
    }

    /** false: the screen styles its window itself, the status bar colour above is not applied. */
    protected boolean useDefaultStyle() {
        return true;
    }

    @Nullable
    protected P createPresenter() {
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        if (presenter instanceof BasePresenter) {
            ((BasePresenter<Object>) presenter).attachView(this);
        }
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
        }
        int color = getStatusBarColorRes();
        if (color != 0 && useDefaultStyle()) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, color));
        }
        initViews(savedInstanceState);
    }

    /** A layout set by the screen itself is bound as well. */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        if (unbinder == null) {
            unbinder = ButterKnife.bind(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (presenter instanceof BasePresenter) {
            ((BasePresenter<?>) presenter).detachView();
        }
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroy();
    }
}
