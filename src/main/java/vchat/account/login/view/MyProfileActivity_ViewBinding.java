/*
 * Connects MyProfileActivity's annotated fields and click handlers to the views of a given root
 * view. The constructor looks up each required view, writes it into the activity's field and, for
 * the six clickable ids, installs a debouncing listener that forwards to onViewClicked. It keeps
 * its own reference to each clickable view so that unbind can detach the listeners after the
 * activity's fields have been cleared. unbind may run once; a second call throws.
 */
package vchat.account.login.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.internal.FlowLayout;
import com.innotech.deercommon.ui.FaceToolbar;
import com.kevin.core.imageloader.FaceImageView;

import vchat.account.R;
import vchat.common.widget.UserBgPreview;

public class MyProfileActivity_ViewBinding implements Unbinder {
    /**
     * Activity being bound. It is set to null by unbind, which is how a repeated unbind is
     * detected.
     */
    private MyProfileActivity target;

    /**
     * References to the six views with click listeners, kept only so unbind can remove those
     * listeners.
     */
    private View viewUserSettingProfilePictureImg;
    private View viewBtnUserName;
    private View viewBtnCountry;
    private View viewBtnUserProfile;
    private View viewBtnTag;
    private View viewBtnBirthday;

    @UiThread
    public MyProfileActivity_ViewBinding(final MyProfileActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType fails if the id is missing or the view has the wrong type, and
        // the quoted text names the field in that error.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", FaceToolbar.class);
        // The avatar image is both a bound field and a click target, so it is looked up once as a
        // plain View, then cast into the field and given the listener.
        view = Utils.findRequiredView(source, R.id.user_setting_profile_picture_img, "field 'userSettingProfilePictureImg' and method 'onViewClicked'");
        target.userSettingProfilePictureImg = Utils.castView(view, R.id.user_setting_profile_picture_img, "field 'userSettingProfilePictureImg'", FaceImageView.class);
        viewUserSettingProfilePictureImg = view;
        // The debouncing listener forwards the tap to onViewClicked, which branches on the view
        // id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.userName = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'userName'", TextView.class);
        target.userGender = Utils.findRequiredViewAsType(source, R.id.user_gender, "field 'userGender'", TextView.class);
        target.userBirthday = Utils.findRequiredViewAsType(source, R.id.user_birthday, "field 'userBirthday'", TextView.class);
        target.userNation = Utils.findRequiredViewAsType(source, R.id.user_nation, "field 'userNation'", TextView.class);
        target.userTags = Utils.findRequiredViewAsType(source, R.id.user_tags, "field 'userTags'", FlowLayout.class);
        target.userProfile = Utils.findRequiredViewAsType(source, R.id.user_profile, "field 'userProfile'", TextView.class);
        target.tvUserTags = Utils.findRequiredViewAsType(source, R.id.tv_user_tags, "field 'tvUserTags'", TextView.class);
        target.userCharge = Utils.findRequiredViewAsType(source, R.id.user_charge, "field 'userCharge'", TextView.class);
        target.sexMale = Utils.findRequiredViewAsType(source, R.id.sex_male, "field 'sexMale'", RadioButton.class);
        target.sexFemale = Utils.findRequiredViewAsType(source, R.id.sex_female, "field 'sexFemale'", RadioButton.class);
        target.sexRadioGroup = Utils.findRequiredViewAsType(source, R.id.sex_radio_group, "field 'sexRadioGroup'", RadioGroup.class);
        target.sex = Utils.findRequiredViewAsType(source, R.id.sex, "field 'sex'", TextView.class);
        target.mMediaGalleryView = Utils.findRequiredViewAsType(source, R.id.media_view, "field 'mMediaGalleryView'", UserBgPreview.class);
        // The country button is handled the same way as the avatar: it is a field and also a click
        // target.
        view = Utils.findRequiredView(source, R.id.btn_country, "field 'btnCountry' and method 'onViewClicked'");
        target.btnCountry = Utils.castView(view, R.id.btn_country, "field 'btnCountry'", ImageView.class);
        viewBtnCountry = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // The remaining four buttons are click targets only, so no activity field is written for
        // them.
        view = Utils.findRequiredView(source, R.id.btn_user_profile, "method 'onViewClicked'");
        viewBtnUserProfile = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_birthday, "method 'onViewClicked'");
        viewBtnBirthday = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_tag, "method 'onViewClicked'");
        viewBtnTag = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_user_name, "method 'onViewClicked'");
        viewBtnUserName = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        MyProfileActivity target = this.target;
        // A second unbind finds target already null and throws instead of clearing things twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clears the back reference first, so this binding no longer refers to the activity.
        this.target = null;

        target.toolbar = null;
        target.userSettingProfilePictureImg = null;
        target.userName = null;
        target.userGender = null;
        target.userBirthday = null;
        target.userNation = null;
        target.userTags = null;
        target.userProfile = null;
        target.tvUserTags = null;
        target.userCharge = null;
        target.sexMale = null;
        target.sexFemale = null;
        target.sexRadioGroup = null;
        target.sex = null;
        target.mMediaGalleryView = null;
        target.btnCountry = null;

        // Listeners are removed from the saved view references rather than from the activity
        // fields, because the fields that held two of these views were set to null above.
        viewUserSettingProfilePictureImg.setOnClickListener(null);
        viewUserSettingProfilePictureImg = null;
        viewBtnCountry.setOnClickListener(null);
        viewBtnCountry = null;
        viewBtnUserProfile.setOnClickListener(null);
        viewBtnUserProfile = null;
        viewBtnBirthday.setOnClickListener(null);
        viewBtnBirthday = null;
        viewBtnTag.setOnClickListener(null);
        viewBtnTag = null;
        viewBtnUserName.setOnClickListener(null);
        viewBtnUserName = null;
    }
}
