package vchat.common.mvp;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.innotech.deercommon.base.BaseActivity;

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

    /** 1: the screen lays out under a transparent status bar with light icons; 3: also under the navigation bar. */
    public void setScreenMode(int mode) {
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (mode == 3) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
        }
        getWindow().getDecorView().setSystemUiVisibility(flags);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    /** Dark status bar icons (for a light screen) or light ones. */
    public void setLightMode(boolean light) {
        View decor = getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
