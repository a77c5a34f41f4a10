/*
 * Builds a list page from the fragment_coordinator_list layout. onViewCreated finds the views,
 * creates the presenter and the adapter, and wires pull-to-refresh and load-more to the subclass's
 * onRefresh and onLoadMore. It then calls initView, starts the first refresh if allowed, and calls
 * loadData, in that order. Most setters below use the views found there, so they only work after
 * onViewCreated. setAutoRefreshEnabled is the exception: it matters only when called before
 * onViewCreated.
 */
package vchat.common.base.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.innotech.deercommon.basemvp.BasePresenter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.List;

import vchat.common.R;

/**
 * A list page: an optional title, a list that refreshes on a pull and may load more, and a container for
 * an empty state.
 */
public abstract class BaseCoordinatorListFragment<P, A extends BaseQuickAdapter> extends Fragment {
    /**
     * Null until onViewCreated; it is attached to this fragment there and detached in
     * onDestroyView when it is a BasePresenter.
     */
    protected P presenter;
    /** The list's adapter, which also holds its header and footer rows. */
    protected A listAdapter;
    protected Context context;
    private TextView title;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ViewGroup emptyLayout;
    private ViewGroup emptyContainer;
    /**
     * Read only once, in onViewCreated.
     */
    private boolean autoRefresh = true;

    protected abstract P createPresenter();

    public abstract A createAdapter();

    public abstract void initView();

    public abstract void onRefresh();

    public abstract void onLoadMore();

    /**
     * Runs after the first refresh has been started, whether or not autoRefresh allowed one.
     */
    protected void loadData() {
    }

    /**
     * Read once, when the view is created; setLoadMoreEnabled changes it later.
     */
    public boolean isLoadMoreEnabled() {
        return true;
    }

    /** A page of the main screen's tabs. */
    public boolean isMainTab() {
        return true;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_coordinator_list, container, false);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept for resource lookups; setTitleColor and setStatusBarColor need it, so it must be
        // set before they run.
        context = getContext();
        title = view.findViewById(R.id.list_title);
        refreshLayout = view.findViewById(R.id.list_refresh);
        recyclerView = view.findViewById(R.id.list_recycler);
        emptyLayout = view.findViewById(R.id.list_empty_layout);
        emptyContainer = view.findViewById(R.id.list_empty_container);
        presenter = createPresenter();
        if (presenter instanceof BasePresenter) {
            ((BasePresenter<Object>) presenter).attachView(this);
        }
        listAdapter = createAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(listAdapter);
        refreshLayout.setOnRefreshListener(layout -> onRefresh());
        refreshLayout.setOnLoadMoreListener(layout -> onLoadMore());
        refreshLayout.setEnableLoadMore(isLoadMoreEnabled());
        // Runs after the adapter and listeners are in place, so a subclass may use listAdapter and
        // the setters here.
        initView();
        if (autoRefresh) {
            // Triggers a refresh at once, which reaches onRefresh through the listener set above.
            refreshLayout.autoRefresh(0, 0, 0, false);
        }
        loadData();
    }

    @Override
    public void onDestroyView() {
        // Detached before the views go away, so the presenter no longer calls into this page.
        if (presenter instanceof BasePresenter) {
            ((BasePresenter<?>) presenter).detachView();
        }
        super.onDestroyView();
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        refreshLayout.setEnableLoadMore(enabled);
    }

    /** Whether the page starts with a refresh once its view is set up. */
    public void setAutoRefreshEnabled(boolean enabled) {
        autoRefresh = enabled;
    }

    public void setOnItemClickListener(BaseQuickAdapter.OnItemClickListener listener) {
        // listAdapter is null until onViewCreated, so this must come after it.
        listAdapter.setOnItemClickListener(listener);
    }

    public void setOnItemLongClickListener(BaseQuickAdapter.OnItemLongClickListener listener) {
        listAdapter.setOnItemLongClickListener(listener);
    }

    public void finishRefresh() {
        // Does nothing before onViewCreated has found the layout.
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
        }
    }

    @SuppressWarnings("unchecked")
    public void setData(List data) {
        // Replaces every row with the given list.
        listAdapter.setNewData(data);
    }

    /** Where a page puts its empty state; shown and hidden by the page. */
    public ViewGroup getEmptyContainer() {
        return emptyContainer;
    }

    public View getEmptyLayout() {
        return emptyLayout;
    }

    public void setTitleRes(int res) {
        // Also makes the title visible, since it may be hidden by default.
        title.setText(res);
        title.setVisibility(View.VISIBLE);
    }

    public void setTitleColor(int colorRes) {
        title.setTextColor(ContextCompat.getColor(context, colorRes));
    }

    public void setToolbarBackground(int colorRes) {
        // Takes a drawable or colour resource id, not a colour value.
        title.setBackgroundResource(colorRes);
    }

    public void setStatusBarColor(int colorRes) {
        // getActivity is null once the fragment is detached; the status bar is then left alone.
        if (getActivity() != null) {
            getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(context, colorRes));
        }
    }
}
