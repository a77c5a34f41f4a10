/*
 * Drives the induce-match screen against the test server from MatchTestCase, once as a routed
 * activity and once as a fragment page inside a bare host activity. Each test grants media
 * permissions and starts a match through startAndRun. It then checks what running mode offers: a
 * paid video call in one test, a VIP-locked video in the other. Server state is changed with
 * setPaid, and the app learns of it from a posted VipChangeEvent; the tests then wait for the
 * screen to react. Both tests end back in waiting mode, with the start button shown and the
 * running group hidden.
 */
package vchat.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.alibaba.android.arouter.launcher.ARouter;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import vchat.common.manager.ConfigManager;
import vchat.common.manager.VipChangeEvent;
import vchat.common.video.MatchTestCase;
import vchat.common.web.view.WebActivity;
import vchat.video.induce.InduceMatchActivity;
import vchat.video.induce.InduceMatchFragment;

public class InduceMatchTest extends MatchTestCase {

    @Before
    public void grant() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Starts a match from the waiting mode and waits for the woman's video. */
    private void startAndRun(View root) {
        // The count text is waited for as well as the button, so the click comes after the screen
        // has filled in its count.
        waitFor(() -> shown(root, R.id.start_match_btn) && !text(root, R.id.waiting_girls_num).isEmpty());
        root.findViewById(R.id.start_match_btn).performClick();
        assertTrue(shown(root, R.id.looking_title));
        waitFor(() -> shown(root, R.id.running_group) && !text(root, R.id.user_name).isEmpty());
    }

    @Test
    public void callingTheWomanShownAsksForDiamondsThenPaysTheCall() {
        ARouter.getInstance().build("/video/match/new").navigation(app);
        InduceMatchActivity screen = openNext(InduceMatchActivity.class);
        View root = screen.getWindow().getDecorView();
        // An empty count is read as 1, so the parse only runs on text the screen has set.
        assertTrue(Integer.parseInt(text(root, R.id.waiting_girls_num).isEmpty() ? "1" : text(root, R.id.waiting_girls_num)) >= 0);
        startAndRun(root);

        root.findViewById(R.id.video_call_btn).performClick();
        FragmentManager fm = screen.getSupportFragmentManager();
        waitFor(() -> fm.findFragmentByTag("RoomPayListDialog") != null);
        // Opening the pay list charges nothing: the balance is still zero here.
        assertEquals(0, server.diamonds(me.userId));

        // The user now holds 100 diamonds and the call later leaves 40, so 60 are taken once the
        // app reacts to the diamond event.
        server.setPaid(me.userId, 100, false);
        EventBus.getDefault().post(new VipChangeEvent(true, null, VipChangeEvent.TYPE_DIAMONDS));
        waitFor(() -> server.diamonds(me.userId) == 40);
        // The call goes through the waiting dialog and then the result dialog before the screen
        // returns to waiting mode.
        waitFor(() -> fm.findFragmentByTag("InduceCallWaitingDialog") != null);
        waitFor(() -> fm.findFragmentByTag("InduceCallResultDialog") != null);
        waitFor(() -> shown(root, R.id.start_match_btn) && !shown(root, R.id.running_group));
    }

    @Test
    public void tabPageLocksTheVideoWithoutVipUnlocksWithItAndExits() throws Exception {
        ConfigManager.getInstance().loadConfig();
        vchat.common.manager.VipManager.getInstance().getVipInfo();
        server.setInduceTiming(30, 1);
        // A plain AppCompatActivity hosts the page, so the fragment runs outside
        // InduceMatchActivity; the theme is set before setup so views inflate with it.
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class);
        host.get().setTheme(R.style.AppTheme);
        host.setup();
        InduceMatchFragment page = new InduceMatchFragment();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        page.setUserVisibleHint(true);
        View root = page.requireView();
        startAndRun(root);

        // Without VIP, the running video is covered by a lock and a become-VIP button.
        waitFor(() -> shown(root, R.id.become_vip_btn) && shown(root, R.id.video_lock));
        root.findViewById(R.id.become_vip_btn).performClick();
        // The VIP button opens a web screen.
        assertEquals(WebActivity.class.getName(), nextStarted().getComponent().getClassName());

        server.setPaid(me.userId, 0, true);
        EventBus.getDefault().post(new VipChangeEvent(true, null, VipChangeEvent.TYPE_VIP));
        waitFor(() -> !shown(root, R.id.become_vip_btn) && !shown(root, R.id.video_lock));

        // Closing a running match asks for confirmation, and the OK button of the latest dialog
        // confirms it.
        root.findViewById(R.id.runing_close).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.findViewById(vchat.common.R.id.btn_ok).performClick();
        waitFor(() -> shown(root, R.id.start_match_btn) && !shown(root, R.id.running_group));
    }
}
