package vchat.common.mvp;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.innotech.deercommon.base.BaseActivity;
import com.innotech.deercommon.utils.StatusBarUtil;

/**
 * The app's screen base: the layout, ButterKnife and the presenter are set up by BaseActivity; the
 * presenters added in initPresenters() get this screen as their view too.
 */
public abstract class ForegroundActivity<P> extends BaseActivity<P> {
    private final Presenters presenters = new Presenters();

    protected void initPresenters() {
    }

    public void addPresenter(Object p) {
        presenters.add(p);
    }

    public <T> T findPresenter(Class<T> type) {
        if (type.isInstance(presenter)) {
            return type.cast(presenter);
        }
        return presenters.find(type);
    }

    /** 1: the content lies under a see-through status bar; 3: under the navigation bar too. */
    protected void setScreenMode(int mode) {
        StatusBarUtil.setTransparent(this);
        if ((mode & 2) != 0) {
            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        initPresenters();
        presenters.attach(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        presenters.detach();
        super.onDestroy();
    }
}
