/*
 * Holds the extra presenters a screen adds beside its main one. attach gives each BasePresenter in
 * the list the screen as its view. find returns the first match in insertion order, or null.
 * detach detaches them and empties the list, so each new view needs them added again.
 */
package vchat.common.mvp;

import com.innotech.deercommon.basemvp.BasePresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * The presenters a screen adds beside its main one; each gets the screen as its view.
 */
final class Presenters {
    private final List<Object> list = new ArrayList<>();

    void add(Object p) {
        list.add(p);
    }

    <T> T find(Class<T> type) {
        for (Object p : list) {
            if (type.isInstance(p)) {
                return type.cast(p);
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    void attach(Object view) {
        for (Object p : list) {
            if (p instanceof BasePresenter) {
                ((BasePresenter<Object>) p).attachView(view);
            }
        }
    }

    void detach() {
        for (Object p : list) {
            if (p instanceof BasePresenter) {
                ((BasePresenter<?>) p).detachView();
            }
        }
        list.clear();
    }
}
