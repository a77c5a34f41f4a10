/*
 * Settings screen with entries for sharing an invite, the block list, help, the terms, the privacy
 * policy, a version check and logout. The layout is set and bound in onCreate, and one click
 * handler switches on the view id. Links come from ConfigManager's config and share info, and an
 * entry whose link is missing does nothing. Version checks and logout go to the presenter, and the
 * view contract's clearCache is answered through FMUtil.
 */
package vchat.account.login.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.launcher.ARouter;
import com.innotech.deercommon.ui.FaceToolbar;

import java.util.List;

import vchat.account.R;
import vchat.account.login.contract.SettingContract;
import vchat.account.login.presenter.SettingPresenter;
import vchat.common.analytics.Analytics;
import vchat.common.entity.response.ShareInfo;
import vchat.common.manager.ConfigManager;
import vchat.common.mvp.ForegroundActivity;
import vchat.common.util.DeviceInfoUtil;
import vchat.common.util.FMUtil;
import vchat.common.web.WebUtil;
import vchat.common.web.view.WebActivity;
import vchat.common.widget.dialog.TipsDialog;

public class SettingActivity extends ForegroundActivity<SettingContract.Presenter> implements
        SettingContract.View {
    @BindView(R.id.toolbar)
    FaceToolbar toolbar;
    @BindView(R.id.version_txt)
    TextView versionText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        ButterKnife.bind(this);
        toolbar.setBackClickListener(v -> finish());
        toolbar.setTitleText("Settings");
        // The app's version name fills the format string shown in the version row.
        String versionName = getString(R.string.user_setting_main_fragment_version_txt, DeviceInfoUtil.getVersionName
                (this));
        versionText.setText(versionName);
    }

    @OnClick({R.id.invite, R.id.blocked, R.id.help, R.id.service, R.id.policy, R.id.version, R.id.logout})
    public void onViewClicked(View view) {
        int id = view.getId();
        if (id == R.id.invite) {
            // The event is logged on every tap, even when no share info exists and nothing is
            // shared.
            Analytics.getInstance().logEvent("46");
            if (ConfigManager.getInstance().getShareInfo() == null) {
                return;
            }
            List<ShareInfo.BaseShare> list = ConfigManager.getInstance().getShareInfo().list;
            if (list == null) {
                return;
            }
            String content = "";
            // When several entries are named default the last one wins; with none, an empty text
            // is still shared.
            for (int i = 0; i < list.size(); i++) {
                if (TextUtils.equals("default", list.get(i).lineName)) {
                    content = list.get(i).desc + "\r\n" + list.get(i).link;
                }
            }

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");

            // Add data to the intent, the receiving app will decide
            // what to do with it.
            intent.putExtra(Intent.EXTRA_TEXT, content);

            // A chooser lets the user pick the app that receives the shared text.
            startActivity(Intent.createChooser(intent, "Share To"));

        } else if (id == R.id.blocked) {
            ARouter.getInstance().build("/contacts/block").navigation(this);
        } else if (id == R.id.help) {
            // Help, terms and policy each return silently when their link in the config is empty.
            if (TextUtils.isEmpty(ConfigManager.getInstance().getConfig().h5.faq)) {
                return;
            }
            WebActivity.startWithTitle(this,
                    ConfigManager.getInstance().getConfig().h5.faq, "Help & Feedback", true);
        } else if (id == R.id.service) {
            if (TextUtils.isEmpty(ConfigManager.getInstance().getConfig().h5.protocol)) {
                return;
            }
            WebUtil.open(this, getString(R.string
                            .common_user_agreement),
                    ConfigManager.getInstance().getConfig().h5.protocol);
        } else if (id == R.id.policy) {
            if (TextUtils.isEmpty(ConfigManager.getInstance().getConfig().h5.policy)) {
                return;
            }
            WebUtil.open(this, getString(R.string
                            .common_user_privacy_policy),
                    ConfigManager.getInstance().getConfig().h5.policy);
        } else if (id == R.id.version) {
            presenter.checkVersion();
        } else if (id == R.id.logout) {
            TipsDialog.TipsDialogBuilder builder = TipsDialog.builder();
            builder.setTitle(getString(R.string.user_setting_main_fragment_logout));
            builder.setContent(getString(R.string.user_setting_main_dialog_logout_content));
            // Logout runs only after the user confirms in the dialog.
            builder.setOkListener((dialog, tipsView) -> {
                presenter.logout();
                return false;
            });
            builder.setCancelText(getString(R.string.dialog_cancel));
            builder.setOkText(getString(R.string.user_setting_main_dialog_logout_quit));
            TipsDialog dialog = builder.build(this);
            dialog.show();
        }
    }

    @Nullable
    @Override
    protected SettingContract.Presenter createPresenter() {
        return new SettingPresenter();
    }


    @Override
    public void clearCache() {
        FMUtil.clear();
    }
}
