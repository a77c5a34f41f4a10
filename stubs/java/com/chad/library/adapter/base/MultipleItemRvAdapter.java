// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library, not served): an adapter whose rows are bound by the provider registered for each row's view type; a row tap goes to the adapter's OnItemClickListener when one is set, else to the row's provider.
package com.chad.library.adapter.base;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.util.ProviderDelegate;

import java.util.List;

public abstract class MultipleItemRvAdapter<T, V extends BaseViewHolder> extends BaseQuickAdapter<T, V> {
    protected ProviderDelegate mProviderDelegate;

    public MultipleItemRvAdapter(List<T> data) {
        super(data);
    }

    /** Registers the providers; called once by the subclass's constructor. */
    public void finishInitialize() {
        mProviderDelegate = new ProviderDelegate();
        registerItemProvider();
    }

    protected abstract int getViewType(T t);

    public abstract void registerItemProvider();

    @Override
    public int getItemViewType(int position) {
        int type = super.getItemViewType(position);
        return type == EMPTY_VIEW ? type : getViewType(mData.get(position));
    }

    @SuppressWarnings("unchecked")
    private BaseItemProvider<T, V> provider(int viewType) {
        BaseItemProvider<T, V> provider = mProviderDelegate.getItemProviders().get(viewType);
        if (provider == null) {
            throw new IllegalStateException("No item provider for view type " + viewType);
        }
        return provider;
    }

    @Override
    public V onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == EMPTY_VIEW) {
            return super.onCreateViewHolder(parent, viewType);
        }
        mContext = parent.getContext();
        BaseItemProvider<T, V> provider = provider(viewType);
        provider.mContext = mContext;
        provider.mData = mData;
        V holder = createBaseViewHolder(LayoutInflater.from(mContext).inflate(provider.layout(), parent, false));
        // In the library a provider also hears long presses through its onLongClick; this stub
        // wires only the tap, so a long press on a row reaches no provider.
        holder.itemView.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION && getOnItemClickListener() != null) {
                getOnItemClickListener().onItemClick(this, v, position);
            } else if (position != RecyclerView.NO_POSITION) {
                provider.onClick(holder, mData.get(position), position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(V holder, int position) {
        int viewType = holder.getItemViewType();
        if (viewType != EMPTY_VIEW) {
            provider(viewType).convert(holder, mData.get(position), position);
        }
    }

    @Override
    protected void convert(V helper, T item) {
    }
}
