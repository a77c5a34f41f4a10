/*
 * Robolectric tests for DialogFragment-based dialogs about other users: an online-user list,
 * add-friend, message-to-VIP and VIP-exclusive prompts. Dialogs are shown through
 * BaseFragmentDialog.showDialog on the activity's support FragmentManager, and isAdded tells
 * whether each is still attached. Each paid-feature test logs in first so UserManager holds a
 * user. It then checks texts built from string resources and taps the price label. If a
 * RoomPayListDialog can then be found by tag in the same FragmentManager, the pay list was opened.
 */
package vchat.common.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.kevin.core.http.net.RestClient;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vchat.common.R;
import vchat.common.entity.ChargeInfo;
import vchat.common.entity.LureInfo;
import vchat.common.entity.ProductInfo;
import vchat.common.entity.response.ProductInfoResponse;
import vchat.common.entity.response.UserInfo;
import vchat.common.greendao.im.ImCallMessageBean;
import vchat.common.greendao.user.UserBase;
import vchat.common.manager.UserManager;
import vchat.faceme.AppTestCase;

public class UserDialogsTest extends AppTestCase {
    /**
     * Kept so the message-to-VIP test can recreate the activity through the controller.
     */
    private ActivityController<AppCompatActivity> controller;
    private AppCompatActivity activity;
    private final List<String> clicks = new ArrayList<>();

    @Before
    public void openActivity() {
        controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Casts to BaseFragmentDialog to reach its showDialog, then idles the main looper so the
     * fragment transaction has run before views are looked up.
     */
    private void show(DialogFragment dialog) {
        ((vchat.common.mvp.BaseFragmentDialog<?>) dialog).showDialog(activity.getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Looks views up in the fragment's own view; requireView throws if that view has not been
     * created.
     */
    private static void click(DialogFragment dialog, int id) {
        dialog.requireView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void onlineListShowsUsersAndReportsTheTappedOne() {
        // Two users are listed; the listener must report the second user's id 8 together with the
        // extra string lure.
        OnlineListDialog dialog = new OnlineListDialog(Arrays.asList(
                new LureInfo.OnlineUser(7L, "Ann", null), new LureInfo.OnlineUser(8L, "Bea", null)), "lure");
        dialog.setListener((user, additionMsg) -> clicks.add(user.getUserId() + " " + additionMsg));
        show(dialog);
        ViewGroup list = dialog.requireView().findViewById(R.id.online_view);
        assertEquals(2, list.getChildCount());
        View second = list.getChildAt(1);
        assertEquals("Bea", ((TextView) second.findViewById(R.id.name)).getText().toString());
        // Tapping a row reports that user and removes the dialog.
        second.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[8 lure]", clicks.toString());
        assertFalse(dialog.isAdded());
    }

    @Test
    public void onlineListClosesOnCloseWithoutReporting() {
        OnlineListDialog dialog = new OnlineListDialog(Arrays.asList(new LureInfo.OnlineUser(7L, "Ann", null)), "lure");
        dialog.setListener((user, additionMsg) -> clicks.add("user"));
        show(dialog);
        assertTrue(dialog.isAdded());
        click(dialog, R.id.close);
        assertTrue(clicks.isEmpty());
        assertFalse(dialog.isAdded());
    }

    /**
     * Sends a login request through RestClient and stores the returned UserInfo in UserManager;
     * each paid-dialog test below does this first.
     */
    private void login() {
        UserInfo user = RestClient.builder().url("/xchat/user/userApi/QuickLogin")
                .params("country_code", "1").params("mobile", "2025550166")
                .build(UserInfo.class).execute();
        UserManager.getInstance().saveUserInfo(user);
    }

    private static UserBase contact() {
        UserBase user = new UserBase();
        user.setUserId(42L);
        user.setNickname("Lily");
        return user;
    }

    private static String text(DialogFragment dialog, int id) {
        return ((TextView) dialog.requireView().findViewById(id)).getText().toString();
    }

    /**
     * Returns null until a RoomPayListDialog has been added under that tag.
     */
    private RoomPayListDialog payList() {
        return (RoomPayListDialog) activity.getSupportFragmentManager().findFragmentByTag("RoomPayListDialog");
    }

    @Test
    public void addFriendShowsTheVipPriceAndAddsTheFriend() {
        login();
        AddFriendDialog dialog = new AddFriendDialog(contact(), ImCallMessageBean.CallType.CALL_VIDEO, () -> clicks.add("add"));
        show(dialog);
        // The video call type selects the video strings; the voice test below checks the voice
        // variant of the button text.
        assertEquals(activity.getString(R.string.you_can_enjoy_video_call, "Lily"), text(dialog, R.id.tv_tips));
        assertEquals(activity.getString(R.string.add_friend_to_use_video_call), text(dialog, R.id.add_friend));
        // The price label is checked through waitFor rather than asserted at once.
        waitFor(() -> "US$5.00".equals(text(dialog, R.id.tv_action)));
        click(dialog, R.id.add_friend);
        assertEquals("[add]", clicks.toString());
        assertFalse(dialog.isAdded());
        // Adding the friend runs the callback, closes the dialog and does not open the pay list.
        assertNull(payList());
    }

    @Test
    public void addFriendPriceOpensThePayListOfTheVipProduct() {
        login();
        AddFriendDialog dialog = new AddFriendDialog(contact(), ImCallMessageBean.CallType.CALL_VOICE, () -> clicks.add("add"));
        show(dialog);
        assertEquals(activity.getString(R.string.add_friend_to_use_voice_call), text(dialog, R.id.add_friend));
        waitFor(() -> "US$5.00".equals(text(dialog, R.id.tv_action)));
        // Tapping the price closes this dialog and opens the pay list, and the add callback is
        // never called.
        click(dialog, R.id.tv_action);
        assertFalse(dialog.isAdded());
        assertNotNull(payList());
        assertTrue(clicks.isEmpty());
    }

    @Test
    public void msgToVipShowsWhatChattingCostAndItsPriceOpensThePayList() {
        login();
        // Gson fills ChargeInfo straight from the JSON field. With a charge of 2, the tip is
        // expected to read 6.
        ChargeInfo charge = new Gson().fromJson("{\"normal_message_charge_num\":2}", ChargeInfo.class);
        show(new MsgToVipDialog(contact(), charge));
        // The dialog is checked after the activity is recreated, and it is taken from what
        // recreate returns.
        MsgToVipDialog dialog = recreate(controller, MsgToVipDialog.class);
        // After recreation the controller holds a new activity, so the field is refreshed; payList
        // looks up fragments through it.
        activity = controller.get();
        assertEquals(activity.getString(R.string.you_ve_spent_diamonds_chatting, "6", "Lily"), text(dialog, R.id.tv_tips));
        assertFalse(shadowOf(dialog.getDialog()).isCancelableOnTouchOutside());
        waitFor(() -> "US$5.00".equals(text(dialog, R.id.tv_action)));
        click(dialog, R.id.tv_action);
        assertNotNull(payList());
        // Unlike the add-friend dialog, opening the pay list leaves this dialog attached; only
        // continue closes it.
        assertTrue(dialog.isAdded());
        click(dialog, R.id.continue_btn);
        assertFalse(dialog.isAdded());
    }

    @Test
    public void vipExclusiveShowsThePriceAndOpensThePayList() {
        login();
        // Fetches product 8002 through RestClient and passes its info to the dialog, whose price
        // is asserted at once without waitFor.
        ProductInfo product = RestClient.builder().url("/xchat.paycenter/payCenterApiH5/getProductById")
                .params("product_id", 8002).build(ProductInfoResponse.class).execute().info;
        VipExclusiveDialog dialog = new VipExclusiveDialog(product);
        show(dialog);
        assertEquals("US$15.00", text(dialog, R.id.tv_action));
        click(dialog, R.id.tv_action);
        assertFalse(dialog.isAdded());
        assertNotNull(payList());
    }
}
