/*
 * The dial code passed in the code extra marks its row as selected. The list is loaded from
 * CountryManager in the background through RxTools2Kt.exec and copied into the inner adapter; a
 * failure only shows a toast. A tap on a row's country_item view sets the result with code, flag,
 * name, nation and pattern, then closes the screen.
 */
package vchat.account.login.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.innotech.deercommon.ui.FaceToolbar;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

import butterknife.BindView;
import vchat.account.R;
import vchat.common.manager.CountryManager;
import vchat.common.mvp.ForegroundActivity;
import vchat.common.mvp.IExec;
import vchat.common.mvp.LocaleException;
import vchat.common.mvp.RxTools2Kt;
import vchat.common.recycler.BindAdapter;
import vchat.common.recycler.BindViewHolder;
import vchat.common.recycler.BaseBindAdapter;
import vchat.common.widget.CommonToast;

/**
 * @description 选择国家区号: answers RESULT_OK with the picked country's code, name, nation id and number pattern
 */
public class CountrySelectActivity extends ForegroundActivity<Object> {

    @BindView(R.id.title_bar)
    FaceToolbar faceToolbar;
    @BindView(R.id.country_list)
    RecyclerView countryList;
    /**
     * The inner CountryAdapter reads currentCode from the activity at bind time, so currentCode
     * must be set before any rows are bound.
     */
    private final CountryAdapter adapter = new CountryAdapter();
    private String currentCode;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_country_select;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Null when the extra is absent; TextUtils.equals then marks only a country whose code is
        // also null.
        currentCode = getIntent().getStringExtra("code");
        faceToolbar.setTitleText(getString(R.string.account_select_country));
        faceToolbar.setBackClickListener(view -> finish());
        countryList.setLayoutManager(new LinearLayoutManager(this));
        countryList.setAdapter(adapter);
        // The listener receives the row's item as an Object, so it is cast back to Country.
        adapter.setItemChildClickListener(new BaseBindAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NotNull Object item, @NotNull View view) {
                CountryManager.Country country = (CountryManager.Country) item;
                Intent data = new Intent();
                data.putExtra("code", country.getCode());
                data.putExtra("flag", country.getIcon());
                data.putExtra("name", country.getName());
                data.putExtra("nation", country.getNationId());
                // flag carries the icon path, and nation carries the nation id.
                data.putExtra("pattern", country.getPattern());
                setResult(RESULT_OK, data);
                finish();
            }
        });
        RxTools2Kt.exec(new IExec<List<CountryManager.Country>>() {
            @Override
            public List<CountryManager.Country> doInBackground() throws Exception {
                return CountryManager.getInstance().getCountries();
            }

            @Override
            public void onSuccess(List<CountryManager.Country> countries) {
                // submitList gets a new ArrayList, so the adapter does not hold CountryManager's
                // own list.
                adapter.submitList(new ArrayList<>(countries));
            }

            @Override
            public void onError(@NotNull LocaleException e) {
                CommonToast.show(e.getMessage());
            }
        });
    }

    private class CountryAdapter extends BindAdapter<CountryManager.Country> {
        @Override
        public int getLayoutId() {
            return R.layout.item_country_select;
        }

        @Override
        public void bindItem(@NotNull BindViewHolder<CountryManager.Country> holder, CountryManager.Country item, int position) {
            holder.setText(R.id.tv_name, item.getName())
                    .setText(R.id.tv_code, item.getCode())
                    .addClickableViews(R.id.country_item);
            holder.getView(R.id.tv_code).setSelected(TextUtils.equals(item.getCode(), currentCode));
        }
    }
}
