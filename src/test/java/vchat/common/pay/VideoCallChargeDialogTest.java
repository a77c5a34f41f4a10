/*
 * Checks VideoCallChargeDialog built with cost 60 and balance 120: the title and body quote those
 * numbers, back does not close it, and each button reaches the listener in click order.
 */
package vchat.common.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import vchat.common.R;
import vchat.common.greendao.user.UserBase;
import vchat.common.widget.dialog.VideoCallChargeDialog;

public class VideoCallChargeDialogTest extends PayTestCase {

    @Test
    public void showsBalanceAndChargeAndButtonsReachTheListener() {
        loginOnMain(US);
        UserBase callee = new UserBase();
        callee.setAvatar("");
        VideoCallChargeDialog dialog = new VideoCallChargeDialog(main, callee, 60, 120);
        List<String> heard = new ArrayList<>();
        dialog.setCallListener(new VideoCallChargeDialog.IVideoCallCharge() {
            @Override
            public void onContinue() {
                heard.add("continue");
            }

            @Override
            public void onClose() {
                heard.add("close");
                // The listener itself dismisses on close; the final isShowing check depends on
                // this call and not on the dialog closing on its own.
                dialog.dismiss();
            }
        });
        dialog.show();

        assertEquals("You have 120 diamonds", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals("A private call costs 60 diamonds per minute", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        dialog.onBackPressed(); // not cancelable
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.continue_btn).performClick();
        dialog.findViewById(R.id.iv_close).performClick();
        // A list keeps the order, so it proves continue ran before close and each ran once.
        assertEquals(List.of("continue", "close"), heard);
        assertTrue(!dialog.isShowing());
    }
}
