/*
 * Collects the user's birth date during sign-up with a year-month-day wheel picker and requires an
 * age of at least 16 before moving on. The sign-up data arrives as a serialized Information extra.
 * It gets its birthday set on a successful pick and is then passed forward. Pressing next confirms
 * the picker, and the picker's listener runs the age check. If a locally picked avatar has no
 * uploaded path yet, the presenter uploads it and one of the two upload callbacks resumes the
 * flow; openNextStep then either routes to country selection or submits the data through the
 * presenter. A CloseLoginEvent on the event bus finishes the screen.
 */
package vchat.account.login.view;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.innotech.deercommon.ui.FaceToolbar;
import com.innotech.deercommon.utils.StatusBarUtil;
import com.kevin.core.utils.DateUtil;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

import kotlin.Pair;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jaaksi.pickerview.picker.BasePicker;
import org.jaaksi.pickerview.widget.DefaultCenterDecoration;
import org.jaaksi.pickerview.widget.PickerView;

import vchat.account.R;
import vchat.account.login.bean.Information;
import vchat.account.login.contract.PersonalFillContract;
import vchat.account.login.presenter.PersonalFillPresenter;
import vchat.common.entity.response.UploadImageResponse;
import vchat.common.event.CloseLoginEvent;
import vchat.common.manager.UserManager;
import vchat.common.mvp.ForegroundActivity;
import vchat.common.widget.TimerPicker;
import vchat.common.widget.ToastUtils;

public class SelectBirthdayActivity extends ForegroundActivity<PersonalFillPresenter> implements
        PersonalFillContract.View {

    /**
     * Container the picker is built into, passed to the builder through setContainer.
     */
    @BindView(R.id.container)
    ContainerView birthday;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.toolbar)
    FaceToolbar toolbar;
    @BindView(R.id.next)
    TextView next;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_birthday;
    }


    /**
     * Built once in initViews; the next button asks it to confirm the current wheel date.
     */
    TimerPicker picker;

    /**
     * Sign-up data handed over by the previous step; the birthday and avatar are written into it
     * here before it is forwarded.
     */
    private Information information;

    /**
     * Finishes this step when the login flow is closed from elsewhere. Events arrive on the main
     * thread, and only while the screen is registered, between the end of initViews and onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void close(CloseLoginEvent event) {
        finish();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        toolbar.setBackClickListener(v -> finish());
        information = (Information) getIntent().getSerializableExtra("information");
        progressBar.setProgress(100);
        TimerPicker.Builder builder = new TimerPicker.Builder(this, TimerPicker.TYPE_YEAR | TimerPicker.TYPE_MONTH | TimerPicker.TYPE_DAY, new TimerPicker.OnTimeSelectListener() {
            @Override
            public void onTimeSelected(TimerPicker picker, Date date) {
                // The stored birthday is parsed with this same pattern further down, so a value
                // written here reads back into the picker.
                String birthday = DateUtil.formatTime(date.getTime(), DateUtil.DEFAULT_PATTERN);
                Log.v("dujun", "birthday: " + birthday);
                // Under 16 while the 16th birthday is still in the future
                Calendar sixteenth = Calendar.getInstance();
                sixteenth.setTime(date);
                sixteenth.add(Calendar.YEAR, 16);
                // Example: for a date picked 15 years back, adding 16 years gives a point about
                // one year after now, so only the toast shows and the screen stays open.
                if (sixteenth.getTimeInMillis() > System.currentTimeMillis()) {
                    ToastUtils.showText(getString(R.string.only_over_16_years_old_can_use_this_app));
                } else {
                    // Only a birthday that passes the age check is stored; a rejected pick leaves
                    // information unchanged.
                    information.birthday = birthday;
                    Log.v("dujun--", information.toString());
                    // A picked avatar not yet uploaded is uploaded first, and navigation
                    // continues from the upload callback. Without one the sign-up goes on.
                    if (TextUtils.isEmpty(information.avatar) && !TextUtils.isEmpty(information.localAvatarPath)) {
                        presenter.uploadAvatar(new File(information.localAvatarPath));
                    } else {
                        openNextStep();
                    }
                }

            }
        });
        builder.setContainer(birthday);
        // The month wheel shows localized names for values 1 to 12. Any other month value falls
        // back to a zero-padded two-digit number with a suffix. The year and day wheels show plain
        // numbers.
        builder.setFormatter(new TimerPicker.Formatter() {
            @Override
            public CharSequence formatValue(TimerPicker picker, int unit, int index, long value) {
                if (unit == TimerPicker.TYPE_MONTH) {
                    if (value == 1) {
                        return getString(R.string.month_jan);
                    } else if (value == 2) {
                        return getString(R.string.month_Feb);
                    } else if (value == 3) {
                        return getString(R.string.month_mar);
                    } else if (value == 4) {
                        return getString(R.string.month_apr);
                    } else if (value == 5) {
                        return getString(R.string.month_may);
                    } else if (value == 6) {
                        return getString(R.string.month_jun);
                    } else if (value == 7) {
                        return getString(R.string.month_jul);
                    } else if (value == 8) {
                        return getString(R.string.month_aug);
                    } else if (value == 9) {
                        return getString(R.string.month_sep);
                    } else if (value == 10) {
                        return getString(R.string.month_oct);
                    } else if (value == 11) {
                        return getString(R.string.month_nov);
                    } else if (value == 12) {
                        return getString(R.string.month_dec);
                    } else {
                        return String.format("%02d月", value);
                    }


                } else {
                    return String.valueOf(value);
                }
            }

        });
        // The range runs from a fixed epoch-millisecond lower bound up to the current moment, so
        // no future date can be picked.
        builder.setRange(283968000000L, System.currentTimeMillis());
        // Runs for each wheel column and gives every column the same look.
        builder.setInterceptor(new BasePicker.Interceptor() {
            @Override
            public void intercept(PickerView pickerView, LinearLayout.LayoutParams params) {
                // 设置可见的item个数
                pickerView.setVisibleItemCount(5);
                // 设置item的高度
                pickerView.setItemSize(52);
                pickerView.setTextSize(16, 16);
                // 设置中间conter区域的样式
                DefaultCenterDecoration centerDecoration = new DefaultCenterDecoration(SelectBirthdayActivity.this);
                // The accent colour is used for the centre lines and as the first text colour; a
                // grey is the second.
                centerDecoration.setLineColor(0xFFFD4109);
                pickerView.setCenterDecoration(centerDecoration);
                pickerView.setColor(Color.parseColor("#FFFD4109"), Color.parseColor("#999999"));
            }
        });
        picker = builder.build();
        // A stored birthday is read in the pattern it is written in (dd/MM/yyyy). With no stored
        // birthday, the picker starts 16 calendar years back, which passes the age check.
        String birthdayStr = UserManager.getInstance().getUserInfo().birthday;
        if (!TextUtils.isEmpty(birthdayStr)) {
            Date date = new Date(DateUtil.parseTime(birthdayStr, DateUtil.DEFAULT_PATTERN));
            picker.setSelectedDate(date.getTime());
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.YEAR, -16);
            Date date = calendar.getTime();
            Long timest = date.getTime();
            picker.setSelectedDate(timest);
        }
        // The bus registration comes after the picker is shown; onDestroy undoes it.
        picker.show();
        EventBus.getDefault().register(this);
    }


    @Override
    protected int getStatusBarColorRes() {
        // The status bar becomes transparent and the content view gets a top margin equal to the
        // bar's height, so the layout starts below the see-through bar.
        StatusBarUtil.setTransparent(this);
        BarUtils.addMarginTopEqualStatusBarHeight(findViewById(android.R.id.content));
        return R.color.common_transparent;
    }

    @OnClick(R.id.next)
    public void onViewClicked() {
        // Without a connection only a toast is shown and the picker is not confirmed, since the
        // upload or submission that follows needs the network.
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showTextRes(R.string.network_error);

        } else {
            // Confirming hands the current wheel date to the time-select listener, where the age
            // check and navigation run.
            picker.confirm();
        }

    }

    @Override
    @Nullable
    protected PersonalFillPresenter createPresenter() {
        return new PersonalFillPresenter();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onAvatarUploaded(Pair<String, String> avatarResponse) {
        information.avatar = avatarResponse.getFirst();
        UserManager.getInstance().getUserInfo().avatar = avatarResponse.getSecond();
        UserManager.getInstance().saveUserInfo(UserManager.getInstance().getUserInfo());
        openNextStep();
    }

    @Override
    public void onInfoSaved() {

    }

    @Override
    public void onRequestFailed() {

    }

    @Override
    public void onImageUploaded(UploadImageResponse response) {
        information.avatar = response.path;
        UserManager.getInstance().getUserInfo().avatar = response.url;
        UserManager.getInstance().saveUserInfo(UserManager.getInstance().getUserInfo());
        openNextStep();
    }

    /**
     * A countryId of 0 sends the data to the country registration route with the data as an extra;
     * any other value submits it directly through the presenter.
     */
    private void openNextStep() {
        if (information.countryId == 0) {
            Postcard postcard = ARouter.getInstance().build("/account/country_register");
            postcard.withSerializable("information", information);
            postcard.navigation();
        } else {
            presenter.submitInformation(information);
        }
    }
}
