/*
 * Fragment base class whose view comes from getLayout(). An Integer is inflated as a layout
 * resource, a View is used as it is, and anything else throws ClassCastException. The subclass's
 * onViewReady runs with that root view before onCreateView returns it.
 */
package vchat.common.web.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public abstract class BaseDelegate extends Fragment {


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = null;
        // getLayout() may be called up to three times here, so it must return the same result on
        // each call.
        if (this.getLayout() instanceof Integer) {
            rootView = inflater.inflate((int) this.getLayout(), container, false);
        } else {
            if (this.getLayout() instanceof View) {
                rootView = (View) this.getLayout();
            } else {
                throw new ClassCastException("type of setLayout() must be int or View!");
            }
        }
        onViewReady(savedInstanceState, rootView);
        return rootView;

    }

    public abstract void onViewReady(@Nullable Bundle savedInstanceState, @NonNull View rootView);

    public abstract Object getLayout();
}
