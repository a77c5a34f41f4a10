/*
 * Plays an incoming voice call screen for a freshly logged-in user. The config is loaded before
 * routing, and the test waits for its induce video. The screen then plays a video with a countdown
 * tip, offers the diamonds list on accept, and closes with a toast on reject.
 */
package vchat.video.activity;

import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.kevin.core.http.net.RestClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import vchat.common.entity.response.UserInfo;
import vchat.common.manager.ConfigManager;
import vchat.common.manager.UserManager;
import vchat.common.widget.dialog.RoomPayListDialog;
import vchat.faceme.AppTestCase;
import vchat.video.R;

public class VoiceCallTest extends AppTestCase {

    @Test
    public void theIncomingCallPlaysItsVideoOffersDiamondsOnAcceptAndEndsOnReject() {
        // Logs in by mobile number and saves the returned user as the current one.
        UserInfo me = RestClient.builder().url("/xchat/user/userApi/QuickLogin")
                .params("country_code", "91").params("mobile", "9876511040").params("nation", 1)
                .build(UserInfo.class).execute();
        UserManager.getInstance().saveUserInfo(me);
        ConfigManager.getInstance().loadConfig();
        waitFor(() -> ConfigManager.getInstance().getConfig().commonConfig.induceVideo != null);

        ARouter.getInstance().build("/video/voice_call").navigation();
        VoiceCallActivity call = openNext(VoiceCallActivity.class);
        TextView tips = call.findViewById(R.id.tv_tips);
        // The 00:0 prefix matches only shown times from 00:00 to 00:09.
        waitFor(() -> tips.getText().toString().contains(" is waiting for you 00:0"));
        assertTrue(((ViewGroup) call.findViewById(R.id.video_view)).getChildCount() == 1);

        call.findViewById(R.id.iv_accept).performClick();
        waitFor(() -> call.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof RoomPayListDialog));

        // Reject still works while the pay list is open: it shows the rejection toast and finishes
        // the screen.
        call.findViewById(R.id.iv_reject).performClick();
        assertTrue("You rejected the call".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(call.isFinishing());
    }
}
