/*
 * Drives the screen where a user types an SMS verification code for a phone number passed in
 * through the launching intent. initViews reads the number and country data, turns on the next
 * button once the trimmed code has at least four characters, and starts a one-minute resend
 * countdown. The countdown is measured from a send time kept in SPUtils under the number. Taps go
 * to LoginMobilePresenter, which answers through the LoginMobileContract.View callbacks below, and
 * each of those callbacks dismisses the KlLoader shown at the tap.
 */
package vchat.account.login.view;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.SPUtils;
import com.innotech.deercommon.base.BaseActivity;
import com.innotech.deercommon.ui.FaceToolbar;
import com.kevin.core.http.ui.KlLoader;

import vchat.account.R;
import vchat.account.login.contract.LoginMobileContract;
import vchat.account.login.presenter.LoginMobilePresenter;
import vchat.common.widget.CommonToast;

/**
 * @description 验证码登录: the code sent to the number typed on the phone login screen
 */
@Route(path = "/account/login_code")
public class LoginCodeActivity extends BaseActivity<LoginMobilePresenter> implements LoginMobileContract.View {
    /**
     * Minimum gap between two code sends: 60 × 1000 = 60,000 ms.
     */
    private static final long RESEND_INTERVAL = 60 * 1000;

    @BindView(R.id.title_bar)
    FaceToolbar faceToolbar;
    @BindView(R.id.tv_mobile)
    TextView mTvMobile;
    @BindView(R.id.et_code)
    EditText mEtCode;
    @BindView(R.id.tv_resend)
    TextView mTvResend;
    @BindView(R.id.next_button)
    TextView mTvNext;
    /**
     * Taken from the "nation" extra, and 0 when the extra is absent. It is passed unchanged to
     * loginByCode.
     */
    private int nationId;
    private String mobile;
    private String countryCode;
    private String countryName;
    private CountDownTimer timer;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_code;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        nationId = getIntent().getIntExtra("nation", 0);
        mobile = getIntent().getStringExtra("mobile");
        // The extra keys "countyCode" and "countyName" must match the keys the launching screen
        // puts in the intent.
        countryCode = getIntent().getStringExtra("countyCode");
        countryName = getIntent().getStringExtra("countyName");
        faceToolbar.setTitleText(getString(R.string.account_login_code_title));
        faceToolbar.setBackClickListener(view -> finish());
        mTvMobile.setText(getString(R.string.account_login_code_sent_to, "+" + countryCode + " " + mobile));
        mEtCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // trim only strips the ends, so "1234" enables the button, while "123" or "   "
                // does not.
                mTvNext.setEnabled(s.toString().trim().length() >= 4);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Runs on entry so the wait left over from the previous screen's send is shown at once.
        startResendCountdown();
    }

    /** The send time is kept per number as typed, as the phone login screen keeps it. */
    private void startResendCountdown() {
        // Cancelling first stops an older timer from also writing into mTvResend after a resend.
        if (timer != null) {
            timer.cancel();
        }
        // Example: a code stored as sent 15,000 ms ago gives left = 60,000 − 15,000 = 45,000 ms. A
        // send 60 s or more ago gives left ≤ 0 and the resend link at once.
        long left = RESEND_INTERVAL - (System.currentTimeMillis() - SPUtils.getInstance().getLong(mobile));
        if (left <= 0) {
            showResend();
            return;
        }
        mTvResend.setEnabled(false);
        timer = new CountDownTimer(left, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The + 1 rounds the seconds up. With 44,999 ms left the label shows 45, and it
                // never shows 0 before onFinish.
                mTvResend.setText(getString(R.string.account_login_code_resend_in, millisUntilFinished / 1000 + 1));
            }

            @Override
            public void onFinish() {
                showResend();
            }
        }.start();
    }

    private void showResend() {
        mTvResend.setEnabled(true);
        mTvResend.setText(R.string.account_login_code_resend);
    }

    @OnClick({R.id.next_button, R.id.tv_resend})
    public void onViewClicked(android.view.View view) {
        // Shown for both buttons. It stays up until one of the callbacks below runs.
        KlLoader.show(this);
        if (view.getId() == R.id.next_button) {
            presenter.loginByCode(nationId, countryCode, countryName, mobile, mEtCode.getText().toString().trim());
        } else {
            // The code request gets the number with spaces removed, while the stored send time
            // stays keyed by mobile as received.
            presenter.sendCode(countryCode, mobile.replaceAll(" ", ""));
        }
    }

    @Override
    public void onCodeSent() {
        KlLoader.dismiss();
        // The time is stored before startResendCountdown runs, so left comes out close to the full
        // 60,000 ms.
        SPUtils.getInstance().put(mobile, System.currentTimeMillis());
        CommonToast.showRes(R.string.common_login_verification_sended);
        startResendCountdown();
    }

    @Override
    public void onError(String message) {
        KlLoader.dismiss();
        CommonToast.show(message);
    }

    @Override
    public void onUserInfoSaved() {
        KlLoader.dismiss();
        finish();
    }

    @Override
    public void onLoadingFailed() {
        KlLoader.dismiss();
    }

    @Override
    protected void onDestroy() {
        // Stops timer ticks from touching views after the activity is gone.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    @Nullable
    protected LoginMobilePresenter createPresenter() {
        return new LoginMobilePresenter();
    }
}
