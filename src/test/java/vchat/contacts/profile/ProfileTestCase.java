/*
 * Shared setup and helpers for the profile screen tests: logs the owner and bob in, makes the
 * owner current, and builds image files. The pick helper stands in for the photo wall picker by
 * answering its start intent with a chosen file, and savedWall reads the owner's wall back from
 * the server so tests can check what was really stored. Screens open through the router and are
 * returned once started.
 */
package vchat.contacts.profile;

import com.alibaba.android.arouter.launcher.ARouter;
import com.kevin.core.http.net.RestClient;

import org.junit.Before;

import vchat.common.entity.response.UserInfo;
import vchat.common.greendao.user.UserBg;
import vchat.common.manager.UserManager;
import vchat.contacts.photowall.PhotoWallPickerActivity;
import vchat.faceme.AppTestCase;

/** The logged-in owner and another user on the server. */
public abstract class ProfileTestCase extends AppTestCase {
    protected UserInfo me, bob;

    @Before
    public void logIn() {
        bob = login("2025550401");
        me = login("2025550400");
        // Saving the owner's info makes the screens under test show and edit the owner's profile.
        UserManager.getInstance().saveUserInfo(me);
    }

    protected static UserInfo login(String mobile) {
        return RestClient.builder().url("/xchat/user/userApi/QuickLogin").params("country_code", "1")
                .params("mobile", mobile).params("nation", 3).build(UserInfo.class).execute();
    }

    /** A file of the given size that starts as a PNG does. */
    protected java.io.File picture(String name, int size) throws java.io.IOException {
        byte[] bytes = new byte[size];
        // The rest of the file stays zero; only the first four bytes match a PNG's start.
        System.arraycopy(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, 0, bytes, 0, 4);
        java.io.File file = new java.io.File(app.getCacheDir(), name);
        java.nio.file.Files.write(file.toPath(), bytes);
        return file;
    }

    /** The photo wall picker was opened and hands back this file. */
    protected void pick(android.app.Activity screen, java.io.File file, int type) {
        android.content.Intent[] next = new android.content.Intent[1];
        // Waits for the screen to start its next activity, which must be the photo wall picker.
        waitFor(() -> (next[0] = nextStarted()) != null);
        org.junit.Assert.assertEquals(PhotoWallPickerActivity.class.getName(), next[0].getComponent().getClassName());
        android.content.Intent data = new android.content.Intent().putExtra("user_bg", new UserBg(type, file.getPath(), null));
        // Answers that start with an OK result carrying the chosen file as the user_bg extra, as
        // the picker would.
        org.robolectric.Shadows.shadowOf(screen).receiveResult(next[0], android.app.Activity.RESULT_OK, data);
    }

    /** The owner's photo wall as the server keeps it. */
    protected java.util.List<UserBg> savedWall() {
        UserBg[] wall = RestClient.builder().url("/xchat/user/userApi/GetUserInfo").build(UserInfo.class).execute().background_img;
        // A wall the server never set comes back as null, read here as an empty list.
        return wall == null ? java.util.List.of() : java.util.Arrays.asList(wall);
    }

    protected <T extends android.app.Activity> T open(String path, Class<T> type) {
        // Routes by path through the router, then returns the activity that the navigation
        // started.
        ARouter.getInstance().build(path).navigation(app);
        return openNext(type);
    }
}
