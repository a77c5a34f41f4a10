/*
 * Lets the user edit their own profile: avatar, nickname, birthday, signature (profile text) and
 * interest tags. onCreate loads the cached UserInfo and fillUserInfo renders it into the rows.
 * Each row click goes through onClick to a dialog. Its confirm handler mutates the shared
 * userInfo, updates the row text, saves the object through UserManager and calls saveUserInfo,
 * which posts an UpdateUserEvent and sends the editable fields to the presenter. Avatar edits
 * chain gallery (200) or camera (300) results into a square crop (400), then upload the cropped
 * file, and onAvatarUploaded stores the result.
 */
package vchat.account.login.view;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.FileUtils;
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

import vchat.account.R;
import vchat.account.login.contract.PersonalFillContract;
import vchat.account.login.presenter.PersonalFillPresenter;
import vchat.common.entity.response.ConfigInfo;
import vchat.common.entity.response.UploadImageResponse;
import vchat.common.entity.response.UserInfo;
import vchat.common.event.UpdateUserEvent;
import vchat.common.helper.PermissionHelper;
import vchat.common.manager.ConfigManager;
import vchat.common.manager.UserManager;
import vchat.common.mvp.ForegroundActivity;
import vchat.common.photoprocess.crop.view.CropImageBuilder;
import vchat.common.picker.SingleImagePickerActivity;
import vchat.common.util.TagUtils;
import vchat.common.widget.ContactTitleBar;
import vchat.common.widget.dialog.ImagePickDialog;

@Route(path = "/account/login/info_edit")
public class InfoEditActivity extends ForegroundActivity<PersonalFillPresenter> implements PersonalFillContract.View,
        View.OnClickListener {

    /**
     * Request codes told apart in onActivityResult; the gallery and camera results both launch a
     * crop that reports back with code 400.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 200;
    private static final int REQUEST_CODE_CAMERA = 300;
    private static final int REQUEST_CODE_CROP_IMAGE = 400;

    private FaceImageView avatarView;
    private AppCompatTextView nameView;
    private AppCompatTextView birthdayView;
    private AppCompatTextView signatureView;
    private AppCompatTextView interestsView;
    private ContactTitleBar titleBar;
    /**
     * Cached profile from UserManager; every edit mutates this one object in place and re-saves
     * it.
     */
    private UserInfo userInfo;
    /**
     * Slash-joined interest names, shared by fillUserInfo and the interest dialog's confirm
     * handler.
     */
    private StringBuffer interestsBuffer = new StringBuffer();

    /**
     * Birthday parts in Calendar convention, with a zero-based month, as DatePickerDialog expects;
     * seeded in fillUserInfo and updated by the picker.
     */
    private int birthDay;
    private int birthMonth;
    private int birthYear;

    private File cropFile;

    private void showInterestDialog() {
        SelectTagDialog dialog = new SelectTagDialog(this);
        dialog.showWithOptions(true,true);
        dialog.setDoneListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rebuilds both the display text and the id array from the dialog's current
                // selection, replacing the previous interests entirely.
                List<ConfigInfo.UserTags> tags = dialog.getSelectedTags();
                List<Integer> ids = new ArrayList<>();
                // Clears names left by fillUserInfo or an earlier confirm so they are not appended
                // twice.
                interestsBuffer.setLength(0);
                for (int i = 0; i < tags.size(); i++) {
                    interestsBuffer.append(tags.get(i).name).append("/");
                    ids.add(tags.get(i).id);
                }
                // Drops the trailing slash: tags "Music" and "Travel" build "Music/Travel/"
                // (length 13), and substring(0, 12) gives "Music/Travel".
                interestsView.setText(interestsBuffer.toString().substring(0,interestsBuffer.length() - 1));
                dialog.dismiss();
                userInfo.userInterests = ids.toArray(new Integer[ids.size()]);
                UserManager.getInstance().saveUserInfo(userInfo);
                saveUserInfo();
            }
        });
        // Options come from the remote config, and the user's current interest ids are
        // preselected.
        dialog.setTags(ConfigManager.getInstance().getConfig().interests);
        dialog.setSelectedIds(userInfo.userInterests);
    }

    private void showNameDialog() {
        EditTextDialog dialog = new EditTextDialog(this);
        dialog.showDialog(true, true);
        dialog.setText(userInfo.nickname);
        dialog.setDoneListener(new View.OnClickListener() {
            @Override
            public void onClick(View onClickView) {
                // Trimmed, so a blank or whitespace-only entry leaves the nickname unchanged,
                // though the dialog still closes.
                String nickname = dialog.getText().trim();
                if (!TextUtils.isEmpty(nickname)) {
                    userInfo.nickname = nickname;
                    nameView.setText(nickname);
                    UserManager.getInstance().saveUserInfo(userInfo);
                    saveUserInfo();
                }
                dialog.dismiss();
            }
        });
    }

    private void showProfileDialog() {
        EditProfileDialog dialog = new EditProfileDialog(this);
        dialog.showDialog(true, true);
        dialog.setText(userInfo.profile);
        dialog.setDoneListener(view -> {
            // Not trimmed, unlike the nickname, so whitespace-only text is accepted; only empty
            // text keeps the old profile.
            String profile = dialog.getText();
            if (!TextUtils.isEmpty(profile)) {
                userInfo.profile = profile;
                signatureView.setText(profile);
                UserManager.getInstance().saveUserInfo(userInfo);
                saveUserInfo();
            }
            dialog.dismiss();
        });
    }

    private void fillUserInfo() {
        if (userInfo == null) {
            return;
        }

        // Process the birthday
        Calendar calendar = DateUtil.parseCalendar(userInfo.birthday, DateUtil.DEFAULT_PATTERN);
        // A missing or unparsable birthday falls back to today, so the birthday picker still has a
        // starting date.
        if (calendar == null) {
            calendar = Calendar.getInstance();
            calendar.setTime(new Date());
        }
        birthDay = calendar.get(Calendar.DAY_OF_MONTH);
        birthMonth = calendar.get(Calendar.MONTH);
        birthYear = calendar.get(Calendar.YEAR);

        avatarView.reset();
        avatarView.loadImage(userInfo.avatar);

        if (!TextUtils.isEmpty(userInfo.nickname)) {
            nameView.setText(userInfo.nickname);
        }
        // The stored birthday string is shown as is and is not reformatted.
        if (!TextUtils.isEmpty(userInfo.birthday)) {
            birthdayView.setText(userInfo.birthday);
        }
        if (!TextUtils.isEmpty(userInfo.profile)) {
            signatureView.setText(userInfo.profile);
        } else {
            signatureView.setText(R.string.not_filled);
        }

        // TagUtils maps the stored interest ids to display names.
        String [] interests = TagUtils.getTagNames(userInfo.userInterests);
        if (interests != null && interests.length > 0) {
            for (int i = 0; i < interests.length; i++) {
                interestsBuffer.append(interests[i]).append("/");
            }
            // subSequence drops the trailing slash, as in the interest dialog.
            interestsView.setText(interestsBuffer.subSequence(0, interestsBuffer.length() - 1));
        } else {
            this.interestsView.setText(R.string.no_interests_yet);
        }
    }

    private void showBirthdayPicker() {
        Calendar now = Calendar.getInstance();
        now.setTime(new Date());
        // Built with today's date; updateDate below moves it to the stored birthday before
        // showing.
        DatePickerDialog dialog = new DatePickerDialog(
                this,
                (view, year, month, dayOfMonth) -> {
                    this.birthDay = dayOfMonth;
                    this.birthMonth = month;
                    this.birthYear = year;
                    // Writes day/month/year, each of the first two padded to two digits; the month
                    // gets +1 because the picker's month is zero-based, so month index 0 becomes
                    // "01".
                    String birthday = String.format("%02d", dayOfMonth) + "/"
                            + String.format("%02d", (month + 1)) + "/" + year;
                    birthdayView.setText(birthday);
                    userInfo.birthday = birthday;
                    UserManager.getInstance().saveUserInfo(userInfo);
                    saveUserInfo();
                },
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DATE)
        );
        // The latest selectable birthday is 16 years before today
        now.set(Calendar.YEAR, now.get(Calendar.YEAR) - 16);
        // The year is reduced by 16 while day and month are kept, so only birthdays at least 16
        // years before today can be chosen.
        dialog.getDatePicker().setMaxDate(now.getTimeInMillis());
        // Opens on the parsed birthday, or today if fillUserInfo fell back.
        dialog.updateDate(birthYear, birthMonth, birthDay);
        dialog.show();
    }

    private void pickImage() {
        // The chosen image returns through onActivityResult with code 200.
        SingleImagePickerActivity.Companion.start(this, REQUEST_CODE_PICK_IMAGE);
    }

    private void openCamera() {
        // The photo returns with code 300, its path in the "filePath" extra.
        ARouter.getInstance().build("/camera/camera")
                .navigation(this,REQUEST_CODE_CAMERA);
    }

    private void saveUserInfo() {
        // Posted before the request is sent, so listeners see the locally saved change whatever
        // the server answers.
        EventBus.getDefault().post(new UpdateUserEvent());
        Map<String, Object> params = new WeakHashMap<>();
        // Sends the whole editable profile on every edit, not just the changed field.
        params.put("nickname", this.userInfo.nickname);
        // Profile is left out when empty; nickname, interests and birthday are always put, even
        // when null.
        if (!TextUtils.isEmpty(this.userInfo.profile)) {
            params.put("profile", this.userInfo.profile);
        }
        params.put("user_interests", this.userInfo.userInterests);
        params.put("birthday", this.userInfo.birthday);
        presenter.updateUserInfo(params);
    }

    @Nullable
    @Override
    protected PersonalFillPresenter createPresenter() {
        return new PersonalFillPresenter();
    }

    @Override
    public void onAvatarUploaded(Pair<String, String> avatar) {
        // The second value of the pair becomes the displayed avatar and the first is passed to
        // saveAvatar.
        userInfo.avatar = avatar.getSecond();
        presenter.saveAvatar(avatar.getFirst());
        UserManager.getInstance().saveUserInfo(userInfo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for all three request codes.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_PICK_IMAGE:
                CropImageBuilder cropImage = CropImageBuilder.from(this);
                cropImage.setSourcePath(SingleImagePickerActivity.Companion.getImagePath(data));
                cropImage.setRequestCode(REQUEST_CODE_CROP_IMAGE);
                // Aspect ratio 1.0 forces a square crop for the avatar.
                cropImage.setAspectRatio(1.0F);
                cropImage.build().start();
                break;
            case REQUEST_CODE_CAMERA:
                CropImageBuilder cropImageBuilder = CropImageBuilder.from(this);
                cropImageBuilder.setSourcePath(data.getStringExtra("filePath"));
                cropImageBuilder.setRequestCode(REQUEST_CODE_CROP_IMAGE);
                cropImageBuilder.setAspectRatio(1.0F);
                cropImageBuilder.build().start();
                break;
            case REQUEST_CODE_CROP_IMAGE:
                // The crop screen returns its output path in the "cropimage_savepath" extra.
                String path = data.getStringExtra("cropimage_savepath");
                cropFile = new File(path);
                avatarView.reset();
                avatarView.loadImage("file://" + path);

                // The upload is started only when the cropped file exists on disk.
                if (FileUtils.isFileExists(cropFile)) {
                    presenter.uploadAvatar(cropFile);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onInfoSaved() {

    }

    @Override
    public void onImageUploaded(UploadImageResponse imageInfo) {

    }

    @Override
    public void onRequestFailed() {

    }

    @Override
    public void onClick(View view) {
        // Routes each clickable row by view id to its editor.
        if (view.getId() == R.id.face_image_view) {
            ImagePickDialog dialog = new ImagePickDialog(InfoEditActivity.this);
            dialog.showDialog(true, true);
            dialog.setListener(new ImagePickDialog.ClickListener() {
                @Override
                public void onAlbumClick() {
                    PermissionHelper helper = new PermissionHelper(InfoEditActivity.this);
                    // pickImage runs only from the granted callback, after storage access is
                    // given.
                    helper.setGrantedListener(result -> pickImage());
                    helper.request("android.permission-group.STORAGE");
                }

                @Override
                public void onCameraClick() {
                    PermissionHelper helper = new PermissionHelper(InfoEditActivity.this);
                    helper.setGrantedListener(result -> openCamera());
                    // The camera path needs both the camera and storage permission groups before
                    // openCamera runs.
                    helper.request("android.permission-group.CAMERA", "android.permission-group.STORAGE");
                }
            });
        } else if (view.getId() == R.id.name) {
            showNameDialog();
        } else if (view.getId() == R.id.birthday) {
            showBirthdayPicker();
        } else if (view.getId() == R.id.signature) {
            showProfileDialog();
        } else if (view.getId() == R.id.interests) {
            showInterestDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout is set before the findViewById calls below, which read from it.
        setContentView(R.layout.activity_info_edit);

        avatarView = findViewById(R.id.face_image_view);
        nameView = findViewById(R.id.name);
        titleBar = findViewById(R.id.title_bar);
        birthdayView = findViewById(R.id.birthday);
        signatureView = findViewById(R.id.signature);
        interestsView = findViewById(R.id.interests);

        avatarView.setOnClickListener(this);
        nameView.setOnClickListener(this);
        birthdayView.setOnClickListener(this);
        signatureView.setOnClickListener(this);
        interestsView.setOnClickListener(this);

        titleBar.getToolbar().setTitleText("Edit");

        // Must be read before fillUserInfo, and every dialog handler writes into this object.
        userInfo = UserManager.getInstance().getUserInfo();
        fillUserInfo();
    }
}
