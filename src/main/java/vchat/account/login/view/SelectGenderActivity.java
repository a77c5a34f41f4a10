/*
 * Lets the user pick a gender during sign-up and forwards the sign-up data, either straight to the
 * birthday step or through a gender verification step. Tapping a face highlights it, dims the
 * other, writes gender code 1 or 2 into the Information extra and enables next. Next sends gender
 * 1 to the birthday screen and any other value to VerifyGenderActivity for a result. A successful
 * result clears the female selection so the user must choose again. A CloseLoginEvent finishes the
 * screen.
 */
package vchat.account.login.view;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.BarUtils;
import com.innotech.deercommon.base.BaseActivity;
import com.innotech.deercommon.ui.FaceToolbar;
import com.innotech.deercommon.utils.StatusBarUtil;
import com.kevin.core.imageloader.FaceImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vchat.account.R;
import vchat.account.login.bean.Information;
import vchat.common.event.CloseLoginEvent;

public class SelectGenderActivity extends BaseActivity {

    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.toolbar)
    FaceToolbar toolbar;
    @BindView(R.id.face_male)
    FaceImageView face_male;
    @BindView(R.id.tv_male)
    TextView tv_male;
    @BindView(R.id.view_male)
    FaceImageView male;
    @BindView(R.id.face_female)
    FaceImageView face_female;
    @BindView(R.id.tv_female)
    TextView tv_female;
    @BindView(R.id.view_female)
    FaceImageView female;
    @BindView(R.id.next)
    TextView next;
    /**
     * Sign-up data from the previous step; gender is set by the face clicks and read by the next
     * click.
     */
    private Information information;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_gender;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void close(CloseLoginEvent event) {
        finish();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        toolbar.setBackClickListener(v -> finish());
        // Progress marker for this step; the birthday step sets 100.
        progressBar.setProgress(66);
        information = (Information) getIntent().getSerializableExtra("information");

        EventBus.getDefault().register(this);
        // Both faces start at the dimmed alpha of 100; selecting one raises it to 250 out of 255.
        face_male.getBackground().setAlpha(100);
        face_female.getBackground().setAlpha(100);
    }

    @Override
    protected int getStatusBarColorRes() {
        StatusBarUtil.setTransparent(this);
        BarUtils.addMarginTopEqualStatusBarHeight(findViewById(android.R.id.content));
        return R.color.common_transparent;
    }

    @OnClick({R.id.face_male, R.id.face_female, R.id.next})
    public void onViewClicked(View view) {
        int id = view.getId();
        if (id == R.id.face_male) {
            // Next is enabled here once a face is picked, and the result handler disables it
            // again.
            next.setEnabled(true);
            male.setVisibility(View.VISIBLE);
            female.setVisibility(View.INVISIBLE);
            information.gender = 1;
            face_female.getBackground().setAlpha(100);
            face_male.getBackground().setAlpha(250);

            tv_male.setTextColor(ContextCompat.getColor(this, R.color.color_3F96F8));
            tv_female.setTextColor(ContextCompat.getColor(this, R.color.common_color_212121));

            tv_male.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            tv_female.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

        } else if (id == R.id.face_female) {
            next.setEnabled(true);
            male.setVisibility(View.INVISIBLE);
            female.setVisibility(View.VISIBLE);
            information.gender = 2;
            face_female.getBackground().setAlpha(250);
            face_male.getBackground().setAlpha(100);

            tv_male.setTextColor(ContextCompat.getColor(this, R.color.common_color_212121));
            tv_female.setTextColor(ContextCompat.getColor(this, R.color.color_FD4109));

            tv_female.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            tv_male.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

        } else if (id == R.id.next) {
            // Cleared on every press of next, before either route is taken.
            information.genderVerification = "";
            if (information.gender == 1) {
                startActivity(new Intent(this, SelectBirthdayActivity.class).putExtra("information",
                        information));
            } else {
                // Request code 1; the result handler does not check it and reacts to any
                // RESULT_OK.
                startActivityForResult(new Intent(this, VerifyGenderActivity.class).putExtra("information",
                        information), 1);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the female state is reset, because gender 2 is the only choice that leads to
        // verification. Gender goes back to 0 and next stays disabled until another pick.
        if (resultCode == RESULT_OK) {
            next.setEnabled(false);
            female.setVisibility(View.INVISIBLE);
            information.gender = 0;
            face_female.getBackground().setAlpha(100);
            tv_female.setTextColor(ContextCompat.getColor(this, R.color.common_color_212121));
            tv_female.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initViews so a finished screen no longer receives close
        // events.
        EventBus.getDefault().unregister(this);
    }
}
