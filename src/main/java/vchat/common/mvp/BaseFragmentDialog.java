/*
 * Dialog fragment base that builds its presenters in onCreate, attaches each of them to this
 * dialog and detaches them in onDestroy. Subclasses supply the main presenter through
 * createPresenter and any others through initPresenters. Views are looked up once and cached until
 * the view is destroyed.
 */
package vchat.common.mvp;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import vchat.common.R;

/**
 * A dialog fragment with presenters: the one of createPresenter() and those added in initPresenters(), each with
 * this dialog as its view.
 */
public abstract class BaseFragmentDialog<P> extends DialogFragment {
    protected P presenter;
    private final Presenters presenters = new Presenters();
    private final SparseArray<View> views = new SparseArray<>();

    @Nullable
    protected P createPresenter() {
        return null;
    }

    protected void initPresenters() {
    }

    public void addPresenter(Object p) {
        presenters.add(p);
    }

    public <T> T findPresenter(Class<T> type) {
        return presenters.find(type);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.CommonDialog);
        presenter = createPresenter();
        if (presenter != null) {
            // The main presenter is added first, so a single attach call covers it and the
            // presenters from initPresenters.
            presenters.add(presenter);
        }
        initPresenters();
        presenters.attach(this);
    }

    /** Whether a touch outside the dialog closes it. */
    protected boolean shouldCloseOnOutsideTouch() {
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() is null when no dialog was created for this fragment.
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(shouldCloseOnOutsideTouch());
        }
    }

    /** A view of the dialog's layout, found once. */
    public View getCachedView(int id) {
        // A missing id is searched for again on every call, because a stored null reads back the
        // same as an absent entry.
        View view = views.get(id);
        if (view == null) {
            view = requireView().findViewById(id);
            views.put(id, view);
        }
        return view;
    }

    /** The manager that shows this dialog. */
    public FragmentManager getParentFragmentManager() {
        return requireFragmentManager();
    }

    public void showDialog(FragmentManager manager) {
        // Skips a null manager, a dialog that is already added, and a manager whose state is
        // saved, where show would throw IllegalStateException. The class's simple name serves as
        // the tag.
        if (manager != null && !isAdded() && !manager.isStateSaved()) {
            show(manager, getClass().getSimpleName());
        }
    }

    @Override
    public void onDestroyView() {
        // The cached views belong to the old hierarchy, so a recreated view would otherwise get
        // stale views back.
        views.clear();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        presenters.detach();
        super.onDestroy();
    }
}
