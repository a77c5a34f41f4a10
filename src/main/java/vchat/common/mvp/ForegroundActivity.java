package vchat.common.mvp;

import android.os.Bundle;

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
}
