/*
 * Base fragment that inflates the layout from getLayoutId, binds ButterKnife views and wires
 * presenters to the fragment as their view. onViewCreated creates the main presenter with
 * createPresenter and lets subclasses add extra presenters in initPresenters. It then attaches
 * each BasePresenter among them and only after that calls initView. onDestroyView detaches the
 * same set and unbinds the views. findPresenter checks the main presenter first, then the extras.
 */
package vchat.common.mvp;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.innotech.deercommon.basemvp.BasePresenter;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * A tab or page: inflates getLayoutId(), binds ButterKnife and the presenter, then calls initView.
 */
public abstract class ForegroundFragment<P> extends Fragment {
    protected P presenter;
    protected Context mContext;
    private Unbinder unbinder;
    private final Presenters presenters = new Presenters();

    protected abstract int getLayoutId();

    protected void initView(View root) {
    }

    @Nullable
    protected P createPresenter() {
        return null;
    }

    /** Adds the fragment's other presenters (addPresenter); each gets this fragment as its view. */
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
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        // The presenter is recreated for each view, so it lives only between onViewCreated and
        // onDestroyView; a null result is allowed because every instanceof check skips it.
        presenter = createPresenter();
        if (presenter instanceof BasePresenter) {
            ((BasePresenter<Object>) presenter).attachView(this);
        }
        // initPresenters must run before presenters.attach so that presenters added there get this
        // fragment as their view; a presenter added later, for example in initView, is only listed
        // and never attached.
        initPresenters();
        presenters.attach(this);
        initView(view);
    }

    @Override
    public void onDestroyView() {
        if (presenter instanceof BasePresenter) {
            ((BasePresenter<?>) presenter).detachView();
        }
        presenters.detach();
        // unbinder is assigned only in onViewCreated, so this relies on onViewCreated having run
        // for this view.
        unbinder.unbind();
        super.onDestroyView();
    }
}
