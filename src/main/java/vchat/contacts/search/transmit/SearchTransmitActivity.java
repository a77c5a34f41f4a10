/*
 * Screen for choosing contacts or groups to forward a resource to. It reads the resource from the
 * launching intent, hands it to the presenter and loads conversations. Typed text is debounced and
 * sent to presenter.search, and taps on results toggle selection in the presenter. The presenter
 * sends back result lists through showSearchResults and selected lists through
 * showSelectedContacts. Tapping send asks the presenter to send the resource, and a
 * MessageSendSuccessEvent from the event bus closes the screen.
 */
package vchat.contacts.search.transmit;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.innotech.deercommon.ui.FaceToolbar;
import com.jakewharton.rxbinding3.widget.RxTextView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vchat.common.entity.SearchTransmitBean;
import vchat.common.entity.TransmitResourceBean;
import vchat.common.event.MessageSendSuccessEvent;
import vchat.common.mvp.ForegroundActivity;
import vchat.contacts.R;
import vchat.contacts.widget.ClearableEditText;

@Route(path = "/contacts/search/transmit")
public class SearchTransmitActivity extends ForegroundActivity<SearchTransmitPresent>
        implements SearchTransmitContract.View {
    @BindView(R.id.et_search)
    ClearableEditText etSearch;
    @BindView(R.id.rv_selected)
    RecyclerView rvSelected;
    @BindView(R.id.rv_search)
    RecyclerView rvSearch;
    @BindView(R.id.container_search)
    ConstraintLayout searchContainer;
    @BindView(R.id.header_layout)
    FaceToolbar mFaceToolbar;
    @BindView(R.id.selected_container)
    LinearLayout selectedContainer;
    @BindView(R.id.send_container)
    LinearLayout sendContainer;

    private SearchTransmitAdapter searchAdapter;
    private SearchSelectedContactAdapter selectedAdapter;
    private TransmitResourceBean resource;

    /**
     * Must run after initViews, since it dereferences both adapters created there.
     */
    @SuppressLint("CheckResult")
    private void bindSearchListeners() {
        // 注意，运行在主线程中
        RxTextView.textChanges(etSearch)
                .skip(1) // 跳过初始值
                .debounce(300, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(sequence -> {
                    // Input is trimmed before searching, so "  ab " searches "ab", and empty or
                    // whitespace-only text becomes search(""). Because of the debounce, a search
                    // fires only after 300 ms without further typing.
                    if (!TextUtils.isEmpty(sequence.toString().trim())) {
                        presenter.search(sequence.toString().trim());
                    } else {
                        presenter.search("");
                    }
                });
        selectedAdapter.setOnItemChildClickListener((baseQuickAdapter, view, i) -> view.getId());
        searchAdapter.setItemClickListener(new SearchTransmitAdapter.SearchItemClickListener() {

            @Override
            public void onItemClick(SearchTransmitBean searchBean) {
                presenter.toggleSelect(searchBean);
            }
        });
    }

    private void initViews() {
        mFaceToolbar.setLeftTitleText(getString(R.string.common_cancel));
        mFaceToolbar.setTitleText(getString(R.string.search_send_to));
        mFaceToolbar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        searchAdapter = new SearchTransmitAdapter(this);
        selectedAdapter = new SearchSelectedContactAdapter(new ArrayList<>());
        rvSearch.setLayoutManager(new LinearLayoutManager(this));
        rvSelected.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvSearch.setAdapter(searchAdapter);
        rvSearch.setItemAnimator(null);
        rvSelected.setAdapter(selectedAdapter);
        // Adds a 10dp gap on the right of each selected item in the horizontal row, whatever its
        // position.
        rvSelected.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                if (((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition() == 0) {
                    outRect.set(0, 0, SizeUtils.dp2px(10), 0);
                } else {
                    outRect.set(0, 0, SizeUtils.dp2px(10), 0);
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.contacts_activity_search_transmit;
    }

    @Override @Nullable
    protected SearchTransmitPresent createPresenter() {
        return new SearchTransmitPresent();
    }

    /**
     * Without a resource bean under key_resource_bean, the screen shows an error toast and
     * finishes before any view setup. Otherwise the views and listeners are built first so that
     * presenter callbacks find the adapters in place, and the resource is set before conversations
     * load.
     */
    @Override
    protected void initViews(Bundle bundle) {
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            resource = extra.getParcelable("key_resource_bean");
        }
        if (resource == null) {
            ToastUtils.showShort(getString(R.string.contacts_sys_error));
            finish();
        } else {
            initViews();
            bindSearchListeners();
            presenter.setTransmitResource(resource);
            presenter.loadConversations();
        }
        // Registration happens on both paths, including the finishing one, so the unregister in
        // onDestroy has a matching register.
        EventBus.getDefault().register(this);
    }

    @Override
    public void showSelectedContacts(List<SearchTransmitBean> searchBeans) {
        // An empty list only hides the row; the adapter keeps its previous items until the next
        // non-empty list replaces them.
        if (searchBeans.isEmpty()) {
            selectedContainer.setVisibility(View.GONE);
        } else {
            selectedContainer.setVisibility(View.VISIBLE);
            selectedAdapter.setNewData(searchBeans);
            selectedAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread; any successful message send closes this screen.
     */
    @Subscribe (threadMode = ThreadMode.MAIN)
    public void onMessageSendSuccessEvent(MessageSendSuccessEvent event){
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Sends the same resource bean that initViews read from the intent.
     */
    @OnClick(R.id.send_container)
    public void onViewClick(View view) {
        if (view.getId() == R.id.send_container) {
            presenter.sendResource(resource);
        }
    }

    /**
     * Diffing runs asynchronously in the adapter, so the rows update after this returns.
     */
    @Override
    public void showSearchResults(List<SearchTransmitBean> searchBeans) {
        searchAdapter.submitList(searchBeans);
    }
}
