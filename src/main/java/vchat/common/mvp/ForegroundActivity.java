package vchat.common.mvp;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.innotech.deercommon.base.BaseActivity;
import com.innotech.deercommon.basemvp.BasePresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's screen base: the layout, ButterKnife and the presenter are set up by BaseActivity; the
 * presenters added in initPresenters() get this screen as their view too.
 */
public abstract class ForegroundActivity<P> extends BaseActivity<P> {
    private final List<Object> presenters = new ArrayList<>();

    protected void initPresenters() {
    }

    public void addPresenter(Object p) {
        presenters.add(p);
    }

    public <T> T findPresenter(Class<T> type) {
        if (type.isInstance(presenter)) {
            return type.cast(presenter);
        }
        for (Object p : presenters) {
            if (type.isInstance(p)) {
                return type.cast(p);
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        initPresenters();
        for (Object p : presenters) {
            if (p instanceof BasePresenter) {
                ((BasePresenter<Object>) p).attachView(this);
            }
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        for (Object p : presenters) {
            if (p instanceof BasePresenter) {
                ((BasePresenter<?>) p).detachView();
            }
        }
        presenters.clear();
        super.onDestroy();
    }
}
