// Stand-in for the maker's common library (com.innotech.deercommon, not served): a presenter bound to its view.
package com.innotech.deercommon.basemvp;

public class BasePresenter<V> {
    protected V view;

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
    }

    public V getView() {
        return view;
    }

    public boolean isViewAttached() {
        return view != null;
    }
}
