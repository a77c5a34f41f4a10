// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library, not served): binds the rows of one view type of a MultipleItemRvAdapter and hears their clicks.
package com.chad.library.adapter.base.provider;

import android.content.Context;

import java.util.List;

import com.chad.library.adapter.base.BaseViewHolder;

public abstract class BaseItemProvider<T, V extends BaseViewHolder> {
    public Context mContext;
    public List<T> mData;

    public abstract int viewType();

    public abstract int layout();

    public abstract void convert(V helper, T data, int position);

    public void onClick(V helper, T data, int position) {
    }
}
