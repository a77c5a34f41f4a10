/*
 * Runs the phone-number login screen: the user picks a dialing code, enters or auto-fills a
 * number, and either logs in directly or requests a verification code. initViews sets the default
 * dialing code from the device region, loads the country list in the background, and asks for
 * phone permission so the device number can be pre-filled. The country list and the
 * CountrySelectActivity result both set nationId and mobilePattern, which decide whether the next
 * button is enabled. The presenter reports back through onCodeSent, onUserInfoSaved, onError and
 * onLoadingFailed, and each of these hides the loader that the click handler showed.
 */
package vchat.account.login.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.SPUtils;
import com.inno.innosdk.pb.InnoMain;
import com.innotech.deercommon.base.BaseActivity;
import com.innotech.deercommon.ui.FaceToolbar;
import com.innotech.deercommon.utils.StatusBarUtil;
import com.jakewharton.rxbinding3.view.RxView;
import com.kevin.core.app.AppManager;
import com.kevin.core.http.ui.KlLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

import vchat.account.R;
import vchat.account.login.contract.LoginMobileContract;
import vchat.account.login.presenter.LoginMobilePresenter;
import vchat.common.entity.response.ConfigInfo;
import vchat.common.helper.PermissionHelper;
import vchat.common.manager.CountryManager;
import vchat.common.manager.UserManager;
import vchat.common.mvp.IExec;
import vchat.common.mvp.LocaleException;
import vchat.common.mvp.RxTools2Kt;
import vchat.common.util.SoftKeyboardStateHelper;
import vchat.common.util.StringUtil;
import vchat.common.widget.CommonToast;

/**
 * @description 手机号登录
 */
@Route(path = "/account/login_mobile")
public class LoginMobileActivity extends BaseActivity<LoginMobilePresenter> implements LoginMobileContract.View {

    @BindView(R.id.et_mobile)
    EditText mEtMobile;
    @BindView(R.id.next_button)
    TextView mTvNext;
    @BindView(R.id.district)
    TextView mTvDistrict;
    @BindView(R.id.bottom)
    View mBottomView;
    @BindView(R.id.title_bar)
    FaceToolbar faceToolbar;
    @BindView(R.id.clean)
    ImageView clean;
    /**
     * Zero means no country has been matched yet; loadCountries relies on this to decide when to
     * fall back.
     */
    private int nationId;
    //手机号验证正则表达式
    private String mobilePattern = "";
    private boolean textEdited = false;
    /**
     * Always holds the leading "+", because it is built as "+" plus the region id, so it can be
     * compared with the country codes directly.
     */
    private String countryCode; //国家区号
    /**
     * Set by fillPhoneNumber; when the field text equals it, the next button does a quick login
     * instead of sending a code.
     */
    private String detectedNumber = ""; //本机获取的手机号
    private SoftKeyboardStateHelper keyboardHelper;
    /**
     * Holds only the dialing prefixes, which fillPhoneNumber strips from the device number.
     */
    private List<ConfigInfo.Country> countryList; //国家列表
    private String[] phonePrefixes = {"+91", "+86", "+1"};
    private String countryName; //国家名称

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_mobile;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        initKeyboardListener();
        faceToolbar.setTitleText("Log in");
        faceToolbar.setBackClickListener(view -> finish());
        // The region code comes from the device, and loadCountries later checks it against the
        // country list.
        String regionId = StringUtil.getCountryCode(getApplicationContext());
        countryCode = "+" + regionId;
        mTvDistrict.setText(countryCode);
        // loadCountries runs in the background, so the permission request below can finish first;
        // loadCountries then handles that ordering.
        loadCountries();
        initializeInputAssist();
    }

    private void initializeInputAssist() {
        mEtMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                if (!textEdited) {
                    textEdited = true;
                }
                if (!TextUtils.isEmpty(text.toString())) {
                    clean.setVisibility(View.VISIBLE);
                } else {
                    clean.setVisibility(View.INVISIBLE);
                }
                // The label switches to login only when the text exactly matches the detected
                // device number; any edit turns it back to get-code.
                if (!TextUtils.isEmpty(detectedNumber) && detectedNumber.equals(text.toString())) {
                    mTvNext.setText(getString(R.string.account_login));
                } else {
                    mTvNext.setText(getString(R.string.account_get_code));
                }
                mTvNext.setEnabled(isMobileValid());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // throttleFirst drops any further clicks within 300 ms of an accepted one, so a double tap
        // sends at most one request.
        RxView.clicks(mTvNext)
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .subscribe(unit -> {
                    if (!TextUtils.isEmpty(detectedNumber) && detectedNumber.equals(mEtMobile.getText().toString())) {
                        showLoading(true);
                        presenter.quickLogin(nationId,mTvDistrict.getText().toString().replaceAll("\\+", ""), getCountryNameOrDefault(), mEtMobile.getText().toString());
                    } else {
                        // Reads the time the last code was sent to this exact field text, which
                        // onCodeSent stores under that key.
                        long time = System.currentTimeMillis() - SPUtils.getInstance().getLong(mEtMobile.getText().toString());
                        // For example, a code sent 30 s ago gives 30000, which is not over 60000,
                        // so the user goes straight to the code screen without another send.
                        if (time > 60 * 1000) {
                            showLoading(true);
                            // The dialing code is sent without its "+" and the number without
                            // spaces.
                            presenter.sendCode(mTvDistrict.getText().toString().replaceAll("\\+", ""), mEtMobile.getText().toString().replaceAll(" ", ""));
                        } else {
                            Postcard postcard = ARouter.getInstance().build("/account/login_code");
                            postcard.withInt("nation", nationId);
                            postcard.withString("mobile", mEtMobile.getText().toString());
                            postcard.withString("countyCode", mTvDistrict.getText().toString().replaceAll("\\+", ""));
                            postcard.withString("countyName", getCountryNameOrDefault());
                            postcard.navigation();
                        }
                    }
                });

        // When phone permission is granted the device number is filled in; when it is denied the
        // keyboard is opened for manual entry instead.
        PermissionHelper permissionHelper = new PermissionHelper(this);
        permissionHelper.setGrantedListener(permissions -> {
            //可以填充手机号
            fillPhoneNumber();
        });
        permissionHelper.setDeniedListener((s, s2, bool) -> {
            showKeyboardDelayed();
        });
        permissionHelper.request(Manifest.permission_group.PHONE);
    }

    /**
     * Spaces are removed before checking. Pattern.matches must match the whole string, so a
     * partial match fails.
     */
    private boolean isMobileValid() {
        String mobileText = mEtMobile.getText().toString().replaceAll(" ", "");
        if (TextUtils.isEmpty(mobileText)) {
            return false;
        }
        if (TextUtils.isEmpty(mobilePattern)) {
            return true;
        }
        return Pattern.matches(mobilePattern, mobileText);
    }

    private void showLoading(boolean isLoading) {
        if (isLoading) {
            KlLoader.show(this);
        } else {
            KlLoader.dismiss();
        }
    }

    @Override
    protected int getStatusBarColorRes() {
        // Besides returning the color, this makes the status bar transparent and pushes the
        // content down by the status bar height so it is not drawn under it.
        StatusBarUtil.setTransparent(this);
        BarUtils.addMarginTopEqualStatusBarHeight(findViewById(android.R.id.content));
        return R.color.common_transparent;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, and the event is always passed on to super, so touches
        // still reach their targets.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutsideEditText(v, ev)) {//hide keyboard when touch outside EditText
                hideKeyboard(v.getWindowToken());
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Compares the touch point with the focused EditText's bounds in window coordinates; for any
     * other focused view, or none, it returns false.
     */
    protected boolean isTouchOutsideEditText(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int right = left + v.getWidth();
            int bottom = top + v.getHeight();
            return event.getX() < left || event.getX() > right || event.getY() > bottom
                    || event.getY() < top;
        }
        return false;
    }

    private void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * The 400 ms delay lets the window settle before the keyboard is shown. onDestroy clears this
     * pending callback, and the finishing check covers a callback that runs anyway.
     */
    private void showKeyboardDelayed() {
        if (null == mEtMobile) {
            return;
        }
        mEtMobile.postDelayed(() -> {
            if (isFinishing()) {
                return;
            }

            if (mEtMobile != null) {
                KeyboardUtils.showSoftInput(mEtMobile, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 400);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the one used when the district row opens CountrySelectActivity.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            String code = data.getStringExtra("code");
            data.getStringExtra("flag");
            countryName = data.getStringExtra("name");
            nationId = data.getIntExtra("nation", 0);
            // The pattern of the chosen country replaces the previous one, and the button is
            // re-checked against it straight away.
            mobilePattern = data.getStringExtra("pattern");
            mTvDistrict.setText(code);
            mTvNext.setEnabled(isMobileValid());
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handled by AppManager instead of the default finish.
        AppManager.getInstance().handleBackPressed(LoginMobileActivity.this);
    }

    @Override
    protected void onDestroy() {
        // Removes the delayed keyboard callbacks posted on the field so they do not run after
        // destruction.
        if (mEtMobile.getHandler() != null) {
            mEtMobile.getHandler().removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    private void initKeyboardListener() {
        if (keyboardHelper == null) {
            keyboardHelper = new SoftKeyboardStateHelper(getWindow().getDecorView());
            keyboardHelper.addSoftKeyboardStateListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
                @Override
                public void onSoftKeyboardOpened(int bottom) {
                    if (isFinishing()) {
                        return;
                    }
                    Log.v("LoginMobile", "bottom: " + bottom);
                    // The cast requires mBottomView to sit inside a LinearLayout. Its bottom
                    // margin is set to the keyboard height so it stays above the keyboard.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mBottomView.getLayoutParams();
                    params.bottomMargin = bottom;
                    mBottomView.setLayoutParams(params);
                }

                @Override
                public void onSoftKeyboardClosed() {
                    if (isFinishing()) {
                        return;
                    }
                    Log.v("LoginMobile", "bottom: 0");
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mBottomView.getLayoutParams();
                    params.bottomMargin = 0;
                    mBottomView.setLayoutParams(params);
                }
            });
        }
    }

    @OnClick({R.id.ll_district, R.id.clean})
    public void onViewClicked(View view) {
        if (view.getId() == R.id.ll_district) {
            Intent intent = new Intent(this, CountrySelectActivity.class);
            intent.putExtra("code", mTvDistrict.getText().toString());
            startActivityForResult(intent, 1);
        } else if (view.getId() == R.id.clean) {
            // Clearing the text triggers the TextWatcher, which hides this button and disables
            // next.
            mEtMobile.setText("");
        }
    }

    private void loadCountries() {
        // The list is fetched by doInBackground, and onSuccess then applies it to the views;
        // errors are ignored, so the region code stays without a pattern.
        RxTools2Kt.exec(new IExec<List<CountryManager.Country>>() {
            @Override
            public List<CountryManager.Country> doInBackground() throws Exception {
                return CountryManager.Companion.getInstance().getCountries();
            }

            @Override
            public void onSuccess(List<CountryManager.Country> countries) {
                if (countries == null || isFinishing()) {
                    return;
                }
                // The loop collects every prefix for fillPhoneNumber and, where a code equals
                // countryCode, takes that country's nationId and pattern.
                countryList = new ArrayList<>();
                for (CountryManager.Country country : countries) {
                    ConfigInfo.Country prefix = new ConfigInfo.Country();
                    prefix.value = country.getCode();
                    countryList.add(prefix);
                    if (TextUtils.equals(country.getCode(), countryCode)) {
                        if (mTvDistrict != null) {
                            mTvDistrict.setText(countryCode);
                        }
                        nationId = country.getNationId();
                        mobilePattern = country.getPattern();
                    }
                }
                //如果都没有匹配上，用作default
                if (nationId == 0) {
                    countryCode = "+66";
                    if (mTvDistrict != null) {
                        mTvDistrict.setText(countryCode);
                    }
                    for (CountryManager.Country country : countries) {
                        if (TextUtils.equals(country.getCode(), countryCode)) {
                            nationId = country.getNationId();
                        mobilePattern = country.getPattern();
                        }
                    }
                }
                // If the fixed fallback code is not in the list either, the first country in the
                // list is used.
                if (nationId == 0) {
                    if (mTvDistrict != null) {
                        mTvDistrict.setText(countries.get(0).getCode());
                    }
                    nationId = countries.get(0).getNationId();
                    mobilePattern = countries.get(0).getPattern();
                }
                // The device number was filled before the countries came: its prefix is stripped again.
                if (!TextUtils.isEmpty(detectedNumber) && detectedNumber.equals(mEtMobile.getText().toString())) {
                    fillPhoneNumber();
                }
                mTvNext.setEnabled(isMobileValid());
            }

            @Override
            public void onError(@NotNull LocaleException e) {
            }
        });
    }

    /**
     * 获取本机手机号
     */
    private void fillPhoneNumber() {
        TelephonyManager tm = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
        // getLine1Number may return an empty value, for example when the SIM does not expose the
        // number; then the user types it instead.
        String number = tm.getLine1Number();
        if (TextUtils.isEmpty(number)) {
            showKeyboardDelayed();
            return;
        }
        // Only numbers in international form longer than three characters are stripped. For
        // example, "+919876543210" with "+91" in the country list becomes "9876543210".
        if (number.startsWith("+") && number.length() > 3) {
            if (countryList != null && !countryList.isEmpty()) {
                for (int i = 0; i < countryList.size(); i++) {
                    if (number.startsWith(countryList.get(i).value)) {
                        number = number.replace(countryList.get(i).value, "");
                        break;
                    }
                }
            }
            // The fixed prefixes strip the number too when the country list has not loaded yet or
            // did not match.
            for (int i = 0; i < phonePrefixes.length; i++) {
                if (number.startsWith(phonePrefixes[i])) {
                    number = number.replace(phonePrefixes[i], "");
                    break;
                }
            }
        }
        // This is set before setText so that, when the TextWatcher runs, the text already equals
        // detectedNumber and the label shows login.
        detectedNumber = number;
        if (mEtMobile == null) {
            return;
        }
        mEtMobile.setText(number);
    }

    /**
     * The default name is used when no country was picked in CountrySelectActivity.
     */
    private String getCountryNameOrDefault() {
        if (!TextUtils.isEmpty(countryName)) {
            return countryName;
        }
        return getString(R.string.common_china);
    }

    @Override
    public void onCodeSent() {
        showLoading(false);
        // Stores the send time under the field text, which the click handler reads to allow a
        // resend only after 60 seconds.
        SPUtils.getInstance().put(mEtMobile.getText().toString(), System.currentTimeMillis());
        CommonToast.showRes(R.string.common_login_verification_sended);
        // The same extras are sent here as in the click handler's no-resend path, so the code
        // screen gets the same data either way.
        Postcard postcard = ARouter.getInstance().build("/account/login_code");
        postcard.withInt("nation", nationId);
        postcard.withString("mobile", mEtMobile.getText().toString());
        postcard.withString("countyCode", mTvDistrict.getText().toString().replaceAll("\\+", ""));
        postcard.withString("countyName", getCountryNameOrDefault());
        postcard.navigation();
    }

    @Override
    public void onError(String message) {
        showLoading(false);
        Log.v("LoginMobile", "detail: " + message);
        CommonToast.show(message);
    }

    @Override
    public void onUserInfoSaved() {
        // Passes the logged-in user's id to InnoMain once the user info is saved, then closes the
        // screen.
        Map<String, Object> ino = new HashMap<>();
        ino.put("action", "saveUserInfo");
        ino.put("member_id", String.valueOf(UserManager.getInstance().getUserInfo().userId));
        InnoMain.changeValueMap(ino);
        showLoading(false);
        finish();
    }

    @Override
    @Nullable
    protected LoginMobilePresenter createPresenter() {
        return new LoginMobilePresenter();
    }

    @Override
    public void onLoadingFailed() {
        showLoading(false);
    }
}
