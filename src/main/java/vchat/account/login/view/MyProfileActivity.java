/*
 * Shows the signed-in user's profile and lets them edit the avatar, nickname, sex, birthday,
 * country, interest tags and signature. Every edit follows the same path: change the shared
 * userInfo, save it through UserManager, then call updateUserInfo (or uploadAvatar for the
 * avatar), which posts to the server and then reloads the user. Avatar changes run as a chain of
 * activity results: gallery (200) or camera (300), then the crop screen (400), then the presenter
 * upload, which calls back into onAvatarUploaded. An EventBus subscription redraws the screen
 * whenever a UserInfoChangeEvent arrives.
 */
package vchat.account.login.view;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.SPUtils;
import com.google.android.material.internal.FlowLayout;
import com.innotech.deercommon.bean.base.BaseResponse;
import com.innotech.deercommon.ui.FaceToolbar;
import com.kevin.core.http.net.RestClient;
import com.kevin.core.http.net.RestClientBuilder;
import com.kevin.core.imageloader.FaceImageView;
import com.kevin.core.utils.DateUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import kotlin.Pair;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

import vchat.account.R;
import vchat.account.login.contract.PersonalFillContract;
import vchat.account.login.presenter.PersonalFillPresenter;
import vchat.common.entity.response.ConfigInfo;
import vchat.common.entity.response.UploadImageResponse;
import vchat.common.entity.response.UserInfo;
import vchat.common.event.UpdateUserEvent;
import vchat.common.event.UserInfoChangeEvent;
import vchat.common.greendao.user.User;
import vchat.common.helper.PermissionHelper;
import vchat.common.manager.ConfigManager;
import vchat.common.manager.CountryManager;
import vchat.common.manager.UserManager;
import vchat.common.mvp.ForegroundActivity;
import vchat.common.mvp.IExec;
import vchat.common.mvp.LocaleException;
import vchat.common.mvp.RxTools2Kt;
import vchat.common.photoprocess.crop.view.CropImageBuilder;
import vchat.common.picker.SingleImagePickerActivity;
import vchat.common.util.ImageLoaderUtil;
import vchat.common.util.TagUtils;
import vchat.common.widget.CommonToast;
import vchat.common.widget.UserBgPreview;
import vchat.common.widget.dialog.ImagePickDialog;
import vchat.common.widget.dialog.TipsDialog;

public class MyProfileActivity extends ForegroundActivity<PersonalFillPresenter> implements PersonalFillContract.View {

    /**
     * Red-dot badge on the toolbar's right button. It is not bound by ButterKnife; initViews
     * fetches it from the toolbar.
     */
    private ImageView rightDotImage;
    @BindView(R.id.toolbar)
    FaceToolbar toolbar;
    @BindView(R.id.user_setting_profile_picture_img)
    FaceImageView userSettingProfilePictureImg;
    @BindView(R.id.user_name)
    TextView userName;
    @BindView(R.id.user_gender)
    TextView userGender;
    @BindView(R.id.user_birthday)
    TextView userBirthday;
    @BindView(R.id.user_nation)
    TextView userNation;
    @BindView(R.id.user_tags)
    FlowLayout userTags;
    @BindView(R.id.user_profile)
    TextView userProfile;
    @BindView(R.id.tv_user_tags)
    TextView tvUserTags;
    @BindView(R.id.user_charge)
    TextView userCharge;
    @BindView(R.id.sex_male)
    RadioButton sexMale;
    @BindView(R.id.sex_female)
    RadioButton sexFemale;
    @BindView(R.id.sex_radio_group)
    RadioGroup sexRadioGroup;
    @BindView(R.id.sex)
    TextView sex;
    @BindView(R.id.media_view)
    UserBgPreview mMediaGalleryView;

    @BindView(R.id.btn_country)
    ImageView btnCountry;
    /**
     * Working copy of the user taken from UserManager. Each edit handler mutates it in place and
     * saves it before sending it to the server, and close() replaces it when a change event
     * arrives.
     */
    private UserInfo userInfo;
    /**
     * Cropped avatar file from the last crop result (request 400), passed to the presenter for
     * upload.
     */
    private File avatarFile;
    /**
     * 出生日期
     */
    private int birthDay;
    /**
     * Birth month is zero-based, as in Calendar.MONTH and DatePicker. These three fields are
     * seeded by refreshUserInfoViews and overwritten by the picker, so the dialog reopens on the
     * last chosen date.
     */
    private int birthMonth;
    private int birthYear;
    /**
     * Code of the user's current country, found during the background country lookup and passed to
     * CountrySelectActivity so the current country can be preselected.
     */
    private String countryCode;

    /**
     * 生日选择器
     */

    private void showBirthdayPicker() {
        // The initial dialog date is today, but updateDate below replaces it with the stored
        // birthday fields.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // The picked date is shown, stored, saved locally and sent to the server in one step;
        // there is no separate confirm.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, (view, year, month, dayOfMonth) -> {
            birthDay = dayOfMonth;
            birthMonth = month;
            birthYear = year;
            // Builds dd/MM/yyyy. For example, day 5 and zero-based month 2 in year Y give
            // "05/03/Y", because the month is shifted by one for display.
            String newBirthDay = String.format("%02d", dayOfMonth) + "/" + String.format("%02d", month + 1) + "/" + year;
            userBirthday.setText(newBirthDay);
            userInfo.birthday = newBirthDay;
            UserManager.getInstance().saveUserInfo(userInfo);
            updateUserInfo();
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // The latest allowed birthday is exactly 16 years before today, so users younger than 16
        // cannot be picked.
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 16);
        datePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
        // Must run after the constructor so the stored birthday replaces the today default. It
        // uses the fields set by refreshUserInfoViews, which fall back to today when no birthday
        // parses.
        datePickerDialog.updateDate(birthYear, birthMonth, birthDay);
        datePickerDialog.show();
    }


    private void openGallery() {
        // Request code 200 is handled in onActivityResult, which sends the picked image to the
        // crop screen.
        SingleImagePickerActivity.Companion.start(this, 200);
    }

    private void openCamera() {
        // Request code 300 returns the photo path in the "filePath" extra, which onActivityResult
        // sends to the crop screen.
        ARouter.getInstance().build("/camera/camera").navigation(this, 300);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_profile;
    }


    /**
     * Reloads the cached user and redraws every field. It runs on the main thread because it
     * touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void close(UserInfoChangeEvent event) {
        userInfo = UserManager.getInstance().getUserInfo();
        refreshUserInfoViews();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        ButterKnife.bind(this);
        // A value of 0 means the country may still be changed. Confirming a new country sets it to
        // 1, and the button is then hidden for good.
        if (UserManager.getInstance().getUserInfo().forbidUpdateNation == 0) {
            btnCountry.setVisibility(View.VISIBLE);
        } else {
            btnCountry.setVisibility(View.GONE);
        }
        toolbar.setBackClickListener(view -> finish());
        toolbar.getLeftImage().setImageResource(R.drawable.icon_back_shadow);
        // Tapping the right toolbar button stores a per-user read flag, keyed by nickId, then
        // opens the photo wall. rightDotImage is assigned a few lines below, which works because
        // this listener only runs on a later click.
        toolbar.setOnRightClickListener(view -> {
            SPUtils.getInstance().put("read_profile" + UserManager.getInstance().getUserInfo().nickId, true);
            rightDotImage.setVisibility(View.GONE);
            ARouter.getInstance().build("/contacts/photo_wall").navigation();
        });
        rightDotImage = toolbar.getRightDotImage();
        // The dot stays visible until this user has opened the photo wall once from here.
        if (SPUtils.getInstance().getBoolean("read_profile" + UserManager.getInstance().getUserInfo().nickId, false)) {
            rightDotImage.setVisibility(View.GONE);
        } else {
            rightDotImage.setVisibility(View.VISIBLE);
        }
        toolbar.getRightLayout().setVisibility(View.VISIBLE);
        toolbar.getRightImage2().setVisibility(View.GONE);
        toolbar.getRightImage1().setImageResource(R.drawable.icon_profile_camera);
        userInfo = UserManager.getInstance().getUserInfo();
        // Any checked id other than the male button is stored as 2. The change is saved and sent
        // to the server right away.
        sexRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.sex_male) {
                    userInfo.sex = 1;
                } else {
                    userInfo.sex = 2;
                }
                UserManager.getInstance().saveUserInfo(userInfo);
                updateUserInfo();
            }
        });
        refreshUserInfoViews();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onUploadStart() {
    }

    @Override
    public void onImageUploaded(final UploadImageResponse mediaResponse) {
    }

    @Override
    public void onUploadFinish() {
    }

    /**
     * The presenter hands back two strings: the first is sent to the server as the avatar value,
     * and the second is kept locally as userInfo.avatar for display.
     */
    @Override
    public void onAvatarUploaded(Pair<String, String> avatarPair) {
        userInfo.avatar = avatarPair.getSecond();
        uploadAvatar(avatarPair.getFirst());
        UserManager.getInstance().saveUserInfo(userInfo);
    }

    private void uploadAvatar(String path) {
        final Map<String, Object> params = new WeakHashMap<>();
        params.put("avatar", path);
        // Sends only the avatar field. Either way the cached user is reloaded from the server.
        RxTools2Kt.exec(new IExec<BaseResponse>() {
            @Override
            public BaseResponse doInBackground() throws Exception {
                RestClientBuilder restClientBuilder = RestClient.builder();
                restClientBuilder.url("/xchat/user/userApi/UpdateUserInfo");
                restClientBuilder.params(params);
                return restClientBuilder.build(BaseResponse.class).execute();
            }

            @Override
            public void onSuccess(BaseResponse baseResponse) {
                UserManager.getInstance().refreshUserInfo();
            }

            @Override
            public void onError(@NotNull LocaleException localeException) {
                CommonToast.show(localeException.getMessage());
                UserManager.getInstance().refreshUserInfo();
            }
        });
    }

    private void updateUserInfo() {
        // Posts the local update event before the request starts, so listeners see the locally
        // saved data at once. The server reply then triggers refreshUserInfo on both success and
        // error.
        EventBus.getDefault().post(new UpdateUserEvent());
        final Map<String, Object> params = new WeakHashMap<>();
        params.put("nickname", userInfo.nickname);
        // An empty signature is left out of the request, while the other fields are always sent,
        // even when null.
        if (!TextUtils.isEmpty(userInfo.profile)) {
            params.put("profile", userInfo.profile);
        }
        params.put("user_interests", userInfo.userInterests);
        params.put("sex", userInfo.sex);
        params.put("birthday", userInfo.birthday);
        params.put("nation", userInfo.nation);
        RxTools2Kt.exec(new IExec<BaseResponse>() {
            @Override
            public BaseResponse doInBackground() throws Exception {
                RestClientBuilder restClientBuilder = RestClient.builder();
                restClientBuilder.url("/xchat/user/userApi/UpdateUserInfo");
                restClientBuilder.params(params);
                return restClientBuilder.build(BaseResponse.class).execute();
            }

            @Override
            public void onSuccess(BaseResponse baseResponse) {
                UserManager.getInstance().refreshUserInfo();
            }

            @Override
            public void onError(@NotNull LocaleException localeException) {
                CommonToast.show(localeException.getMessage());
                UserManager.getInstance().refreshUserInfo();
            }
        });

    }

    private void refreshUserInfoViews() {
        if (userInfo != null) {
            // If the birthday is missing or does not match DateUtil.DEFAULT_PATTERN, the picker
            // fields fall back to today's date.
            Calendar calendar = DateUtil.parseCalendar(userInfo.birthday, DateUtil.DEFAULT_PATTERN);
            if (calendar == null) {
                calendar = Calendar.getInstance();
                calendar.setTime(new Date());
            }
            birthDay = calendar.get(Calendar.DAY_OF_MONTH);
            birthMonth = calendar.get(Calendar.MONTH);
            birthYear = calendar.get(Calendar.YEAR);
            mMediaGalleryView.show(User.createOwner(), getSupportFragmentManager());
            ImageLoaderUtil.getInstance().loadImage(userInfo.avatar, userSettingProfilePictureImg, null);
            if (!TextUtils.isEmpty(userInfo.nickname)) {
                userName.setText(userInfo.nickname);
                userName.setTextColor(Color.parseColor("#FF666666"));
            }
            if (!TextUtils.isEmpty(userInfo.birthday)) {
                userBirthday.setText(userInfo.birthday);
                userBirthday.setTextColor(Color.parseColor("#FF666666"));
            }
            if (!TextUtils.isEmpty(userInfo.profile)) {
                userProfile.setText(userInfo.profile);
                userProfile.setTextColor(Color.parseColor("#FF666666"));
            }
            // The country list is scanned off the main thread for the entry whose nationId equals
            // userInfo.nation. On a match it records countryCode and returns the name; with no
            // match it returns null and the label is left unchanged.
            RxTools2Kt.exec(new IExec<String>() {
                @Override
                public String doInBackground() throws Exception {
                    for (CountryManager.Country country : CountryManager.Companion.getInstance().getCountries()) {
                        if (country.getNationId() == userInfo.nation) {
                            countryCode = country.getCode();
                            return country.getName();
                        }
                    }
                    return null;

                }

                @Override
                public void onSuccess(String s) {
                    if (!TextUtils.isEmpty(s)) {
                        userNation.setText(s);
                        userNation.setTextColor(Color.parseColor("#FF666666"));
                    }
                }

                @Override
                public void onError(@NotNull LocaleException localeException) {

                }
            });
            // Only 1 and 2 update the label; any other code leaves the existing text.
            int sexCode = userInfo.sex;
            if (sexCode == 1) {
                sex.setText(getString(R.string.male));


            } else if (sexCode == 2) {
                sex.setText(getString(R.string.female));
            }
            // When getTagNames returns null, the chips and the empty-tags hint are left as they
            // were. An empty array clears the chips and shows the hint instead.
            String[] tags = TagUtils.getTagNames(userInfo.userInterests);
            if (tags != null) {
                userTags.removeAllViews();
                for (int i = 0; i < tags.length; i++) {
                    TextView tv = (TextView) View.inflate(this, R.layout.user_tag_text, null);
                    tv.setText(tags[i]);
                    userTags.addView(tv);
                }
                if (userTags.getChildCount() > 0) {
                    userTags.setVisibility(View.VISIBLE);
                    tvUserTags.setVisibility(View.GONE);
                } else {
                    userTags.setVisibility(View.GONE);
                    tvUserTags.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the country picker. The choice is applied only after the user confirms
        // the tips dialog; cancelling leaves the country unchanged.
        if (resultCode == RESULT_OK && requestCode == 1) {
            //修改了国家
            TipsDialog.TipsDialogBuilder builder = TipsDialog.builder();
            builder.setTitle(null);
            builder.setContent(getString(R.string.change_country_tips));
            builder.setOkListener((dialog, view) -> {
                String code = data.getStringExtra("code");
                String flag = data.getStringExtra("flag");
                String name = data.getStringExtra("name");
                userNation.setText(name);
                userNation.setTextColor(Color.parseColor("#FF666666"));
                // A missing "nation" extra falls back to 0. Setting forbidUpdateNation to 1 saves
                // the one-time lock, which the server also receives through updateUserInfo.
                userInfo.nation = data.getIntExtra("nation", 0);
                userInfo.forbidUpdateNation = 1;
                UserManager.getInstance().saveUserInfo(userInfo);
                updateUserInfo();
                btnCountry.setVisibility(View.GONE);
                return false;
            });
            builder.setCancelText("Cancel");
            builder.setOkText("Ok");
            TipsDialog dialog = builder.build(MyProfileActivity.this);
            dialog.show();
        }
        // Request 1 is not among these cases, so a country result falls through to default after
        // the dialog above is shown.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 200:
                    // Gallery result: crop the picked image to a 1:1 square and return as request
                    // 400.
                    CropImageBuilder builder = CropImageBuilder.from(this);
                    builder.setSourcePath(SingleImagePickerActivity.Companion.getImagePath(data));
                    builder.setRequestCode(400);
                    builder.setAspectRatio(1);
                    builder.build().start();
                    break;
                case 300:
                    CropImageBuilder cameraCropBuilder = CropImageBuilder.from(this);
                    // Camera result: the photo path comes back in "filePath" and goes through the
                    // same square crop.
                    cameraCropBuilder.setSourcePath(data.getStringExtra("filePath"));
                    cameraCropBuilder.setRequestCode(400);
                    cameraCropBuilder.setAspectRatio(1);
                    cameraCropBuilder.build().start();
                    break;
                case 400:
                    // Crop result: the local file is previewed at once. The upload starts only if
                    // the file exists, and its outcome arrives through onAvatarUploaded.
                    String savePath = data.getStringExtra("cropimage_savepath");
                    avatarFile = new File(savePath);
                    ImageLoaderUtil.getInstance().loadImage("file://" + savePath, userSettingProfilePictureImg, null);
                    if (FileUtils.isFileExists(avatarFile)) {
                        presenter.uploadAvatar(avatarFile);
                    }
                    break;
                default:
                    break;
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call at the end of initViews, so no more change events reach
        // this activity after it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @OnClick({R.id.user_setting_profile_picture_img, R.id.btn_user_name, R.id.btn_birthday, R.id.btn_tag, R.id.btn_country, R.id.btn_user_profile})
    public void onViewClicked(View view) {
        int id = view.getId();
        // Avatar tap offers an album or a camera choice, each behind a permission request; the
        // picker opens only in the granted callback.
        if (id == R.id.user_setting_profile_picture_img) { //点击头像
            ImagePickDialog pickDialog = new ImagePickDialog(this);
            pickDialog.showDialog(true, true);
            pickDialog.setListener(new ImagePickDialog.ClickListener() {
                @Override
                public void onAlbumClick() {
                    PermissionHelper helper = new PermissionHelper(MyProfileActivity.this);
                    helper.setGrantedListener(b -> openGallery());
                    // Album access asks for the storage group only; the camera branch also needs
                    // the camera group.
                    helper.request("android.permission-group.STORAGE");
                }

                @Override
                public void onCameraClick() {
                    PermissionHelper helper = new PermissionHelper(MyProfileActivity.this);
                    helper.setGrantedListener(b -> openCamera());
                    helper.request("android.permission-group.CAMERA", "android.permission-group.STORAGE");
                }
            });
        } else if (id == R.id.btn_birthday) {
            //生日点击
            showBirthdayPicker();
        } else if (id == R.id.btn_tag) {
            // 个人标签
            SelectTagDialog selectTagDialog = new SelectTagDialog(this);
            // The done listener is attached before the tag options and the selected ids are set.
            // The dialog is filled after this setup.
            selectTagDialog.showWithOptions(true, true);
            selectTagDialog.setDoneListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rebuilds the chips and the id list in the order the dialog returns them,
                    // then replaces userInterests with those ids. An empty selection stores an
                    // empty array and shows the no-tags hint.
                    final List<ConfigInfo.UserTags> userTagsList = selectTagDialog.getSelectedTags();
                    userTags.removeAllViews();
                    List<Integer> tagids = new ArrayList<>();
                    for (int i = 0; i < userTagsList.size(); i++) {
                        TextView tv = (TextView) View.inflate(MyProfileActivity.this, R.layout.user_tag_text, null);
                        tv.setText(userTagsList.get(i).name);
                        tagids.add(userTagsList.get(i).id);
                        userTags.addView(tv);
                    }
                    selectTagDialog.dismiss();
                    if (userTagsList != null && userTagsList.size() > 0) {
                        userTags.setVisibility(View.VISIBLE);
                        tvUserTags.setVisibility(View.GONE);
                    } else {
                        userTags.setVisibility(View.GONE);
                        tvUserTags.setVisibility(View.VISIBLE);
                    }
                    userInfo.userInterests = tagids.toArray(new Integer[tagids.size()]);
                    UserManager.getInstance().saveUserInfo(userInfo);
                    updateUserInfo();

                }
            });
            //设置可选标签
            selectTagDialog.setTags(ConfigManager.getInstance().getConfig().interests);
            //设置已选标签
            selectTagDialog.setSelectedIds(userInfo.userInterests);
        } else if (id == R.id.btn_country) {
            //国家点击
            startActivityForResult(new Intent(this, CountrySelectActivity.class).putExtra("code", countryCode), 1);
        } else if (id == R.id.btn_user_name) {
            //用户昵称 弹出编辑框
            EditTextDialog editTextDialog = new EditTextDialog(this);
            editTextDialog.showDialog(true, true);
            editTextDialog.setText(userInfo.nickname);
            editTextDialog.setDoneListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The nickname is trimmed, and an empty result is ignored. The dialog closes
                    // either way.
                    String nickName = editTextDialog.getText().trim();
                    if (!TextUtils.isEmpty(nickName)) {
                        userInfo.nickname = nickName;
                        userName.setText(nickName);
                        userName.setTextColor(Color.parseColor("#FF666666"));
                        UserManager.getInstance().saveUserInfo(userInfo);
                        updateUserInfo();
                    }
                    editTextDialog.dismiss();
                }
            });
        } else if (id == R.id.btn_user_profile) {
            //签名编辑框
            EditProfileDialog dialog = new EditProfileDialog(this);
            dialog.showDialog(true, true);
            dialog.setText(userInfo.profile);
            dialog.setDoneListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the nickname, the signature is not trimmed. An empty signature leaves
                    // the old one in place.
                    String profile = dialog.getText();
                    if (!TextUtils.isEmpty(profile)) {
                        userInfo.profile = profile;
                        userProfile.setText(profile);
                        userProfile.setTextColor(Color.parseColor("#FF666666"));
                        UserManager.getInstance().saveUserInfo(userInfo);
                        updateUserInfo();
                    }
                    dialog.dismiss();
                }
            });
        }
    }

    @Nullable
    @Override
    protected PersonalFillPresenter createPresenter() {
        // Presenter for the avatar upload; its upload result comes back through the
        // PersonalFillContract.View callbacks above.
        return new PersonalFillPresenter();
    }

}
