package vchat.common.mvp;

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
    private Unbinder unbinder;

    protected abstract int getLayoutId();

    protected void initView(View root) {
    }

    @Nullable
    protected P createPresenter() {
        return null;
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
        presenter = createPresenter();
        if (presenter instanceof BasePresenter) {
            ((BasePresenter<Object>) presenter).attachView(this);
        }
        initView(view);
    }

    @Override
    public void onDestroyView() {
        if (presenter instanceof BasePresenter) {
            ((BasePresenter<?>) presenter).detachView();
        }
        unbinder.unbind();
        super.onDestroyView();
    }
}
