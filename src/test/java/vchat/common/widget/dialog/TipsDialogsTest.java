/*
 * Robolectric tests for the message dialogs TipsDialog, TipsChangDialog, VerticalTipsDialog,
 * CommonDialog and FaceCommonDialog. Each test configures a dialog through its builder or setters,
 * shows it on a fresh activity, then reads texts and visibility by view id. It taps through click,
 * which idles the main looper so posted dismissal completes before asserting. Button listeners
 * return a boolean: record returns false so the dialog closes, while a listener that returns true
 * keeps it open. Back-press and close-icon tests call the dialog directly to check when it may be
 * left.
 */
package vchat.common.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import vchat.common.R;
import vchat.faceme.AppTestCase;

public class TipsDialogsTest extends AppTestCase {
    private AppCompatActivity activity;
    /**
     * Filled by listener calls during one test and compared as a whole with toString, so order and
     * repeats count.
     */
    private final List<String> clicks = new ArrayList<>();

    @Before
    public void openActivity() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /** Notes a click; false lets the dialog close. */
    private boolean record(String click) {
        clicks.add(click);
        return false;
    }

    private static String text(android.app.Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The text of a DialogBtnView. */
    private static String btnText(android.app.Dialog dialog, int id) {
        ViewGroup button = dialog.findViewById(id);
        // Takes the label from child index 1 of the button's group instead of from the button view
        // itself.
        return ((TextView) button.getChildAt(1)).getText().toString();
    }

    private static void click(android.app.Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tipsDialogShowsTextsAndOkFiresThenCloses() {
        TipsDialog dialog = TipsDialog.builder()
                .setTitle("Log out")
                .setContent("Do you want to log out?")
                .setOkText("Quit")
                .setOkListener((d, v) -> record("ok"))
                .build(activity);
        dialog.show();
        assertEquals("Log out", text(dialog, R.id.dialog_title));
        assertEquals("Do you want to log out?", text(dialog, R.id.content));
        assertEquals("Quit", text(dialog, R.id.btn_ok));
        assertEquals("Cancel", text(dialog, R.id.btn_cancel));
        // While a cancel button is present, the close icon stays hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.iv_close).getVisibility());

        click(dialog, R.id.btn_ok);
        assertEquals("[ok]", clicks.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void tipsDialogCancelListenerReturningTrueKeepsItOpen() {
        // An array, so the lambda can read a value that the test changes between the two clicks.
        boolean[] keep = {true};
        TipsDialog dialog = TipsDialog.builder()
                .setContentRes(R.string.tips)
                .setCancelListener((d, v) -> {
                    clicks.add("cancel");
                    return keep[0];
                })
                .build(activity);
        dialog.show();
        // On the first click the listener returns true and the dialog stays. After keep flips to
        // false, the second click closes it, and both clicks are recorded.
        click(dialog, R.id.btn_cancel);
        assertTrue(dialog.isShowing());
        keep[0] = false;
        click(dialog, R.id.btn_cancel);
        assertFalse(dialog.isShowing());
        assertEquals("[cancel, cancel]", clicks.toString());
    }

    @Test
    public void tipsDialogWithoutCancelTextShowsCloseIconAndIgnoresBack() {
        // A null title and a null cancel text hide those views. A back press is then ignored, and
        // the close icon is what dismisses the dialog.
        TipsDialog dialog = TipsDialog.builder().setTitle(null).setContent("Empty message").setCancelText(null).build(activity);
        dialog.show();
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_title).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_cancel).getVisibility());
        // onBackPressed is called directly, so no key event has to be dispatched.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        click(dialog, R.id.iv_close);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void tipsChangDialogShowsContentAndOkFires() {
        // Uses the same builder calls and view ids as TipsDialog; a null title hides the title
        // view here too.
        TipsChangDialog dialog = TipsChangDialog.builder()
                .setTitle(null)
                .setContent("Are you sure to stop matching?")
                .setOkListener((d, v) -> record("stop"))
                .build(activity);
        dialog.show();
        assertEquals("Are you sure to stop matching?", text(dialog, R.id.content));
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_title).getVisibility());
        click(dialog, R.id.btn_ok);
        assertEquals("[stop]", clicks.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void verticalTipsDialogShowsButtonsAndTheirListenersFire() {
        VerticalTipsDialog dialog = VerticalTipsDialog.builder()
                .setTitleRes(R.string.tips)
                .setContent("Subscribe to filter")
                .setOkTextRes(R.string.dialog_ok)
                .setCancelText("Later")
                .setCancelTextColor(0xFFFD4109)
                .setOkListener((d, v) -> record("ok"))
                .setCancelListener((d, v) -> record("later"))
                .build(activity);
        dialog.show();
        // The titles come from string resources: R.string.tips is expected to read Tips and
        // R.string.dialog_ok to read OK.
        assertEquals("Tips", text(dialog, R.id.dialog_title));
        // The vertical dialog's buttons are groups, so their labels are read through btnText
        // rather than text.
        assertEquals("OK", btnText(dialog, R.id.btn_ok));
        assertEquals("Later", btnText(dialog, R.id.btn_cancel));
        assertEquals(View.GONE, dialog.findViewById(R.id.iv_close).getVisibility());
        click(dialog, R.id.btn_cancel);
        // Only the cancel listener ran; because record returned false, the dialog closed.
        assertEquals("[later]", clicks.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void verticalTipsDialogCloseIconHasItsOwnListener() {
        // An empty cancel text hides the cancel button. The close icon is switched on explicitly
        // and has its own listener, separate from the cancel listener.
        VerticalTipsDialog dialog = VerticalTipsDialog.builder()
                .setContent("Insufficient diamonds")
                .setCancelText("")
                .setShowCloseIcon(true)
                .setCancelListener((d, v) -> record("cancel"))
                .setCloseListener((d, v) -> clicks.add("close")) // true keeps it open
                .build(activity);
        dialog.show();
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_cancel).getVisibility());
        click(dialog, R.id.iv_close);
        assertEquals("[close]", clicks.toString());
        // The close listener's result keeps the dialog open, and the cancel listener is never
        // called.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void verticalTipsDialogCanHideOkAndCancelOnTouchOutside() {
        // With cancel-on-touch-outside set, a back press closes the dialog; the default-built
        // locked dialog below stays open on back.
        VerticalTipsDialog dialog = VerticalTipsDialog.builder().setShowOkButton(false).setCancelOnTouchOutside(true).build(activity);
        dialog.show();
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_ok).getVisibility());
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());

        VerticalTipsDialog locked = VerticalTipsDialog.builder().build(activity);
        locked.show();
        locked.onBackPressed();
        assertTrue(locked.isShowing());
    }

    @Test
    public void commonDialogShowsTextsAndConfirmListenerClosesIt() {
        // The setters chain. The confirm listener dismisses the dialog itself, while the cancel
        // listener only records.
        CommonDialog dialog = new CommonDialog(activity).setTitle("Mobile data").setContent("Use mobile data?");
        dialog.setCancelButton("No", () -> clicks.add("no"));
        dialog.setConfirmButton("Yes", () -> {
            clicks.add("yes");
            dialog.dismiss();
        });
        // With the flags false and true, the title, the content and both buttons are expected to
        // show the given texts.
        dialog.showDialog(false, true);
        assertEquals("Mobile data", text(dialog, R.id.tv_title));
        assertEquals("Use mobile data?", text(dialog, R.id.tv_content));
        assertEquals("No", text(dialog, R.id.tv_cancel));
        assertEquals("Yes", text(dialog, R.id.tv_confirm));
        click(dialog, R.id.tv_confirm);
        assertEquals("[yes]", clicks.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void commonDialogCancelFiresAndCloses() {
        // A null cancel label falls back to Cancel.
        CommonDialog dialog = new CommonDialog(activity).setContent("Use mobile data?").setCancelButton(null, () -> clicks.add("no"));
        dialog.showDialog(true, true);
        assertEquals("Cancel", text(dialog, R.id.tv_cancel));
        click(dialog, R.id.tv_cancel);
        assertEquals("[no]", clicks.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void commonDialogNotCancelableHidesCancelAndStaysOnConfirmWithoutListener() {
        CommonDialog dialog = new CommonDialog(activity).setContent("Update required");
        // With both flags false, the cancel text and the close icon are hidden.
        dialog.showDialog(false, false);
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_cancel).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.iv_close).getVisibility());
        // No confirm listener was set, and the confirm tap alone leaves the dialog showing.
        click(dialog, R.id.tv_confirm);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void faceCommonDialogShowsTextsAndOkFiresThenCloses() {
        // Same builder shape as TipsDialog, with its own ok and cancel texts; record returns
        // false, so ok closes it.
        FaceCommonDialog dialog = FaceCommonDialog.builder()
                .setTitle("Leave group")
                .setContent("Do you want to leave?")
                .setOkText("Leave")
                .setCancelText("Stay")
                .setOkListener((d, v) -> record("leave"))
                .build(activity);
        dialog.show();
        assertEquals("Leave group", text(dialog, R.id.dialog_title));
        assertEquals("Do you want to leave?", text(dialog, R.id.content));
        assertEquals("Leave", text(dialog, R.id.btn_ok));
        assertEquals("Stay", text(dialog, R.id.btn_cancel));
        click(dialog, R.id.btn_ok);
        assertEquals("[leave]", clicks.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void faceCommonDialogEditReplacesContentAndHiddenCancel() {
        // With the edit field shown, the content view is hidden even though content was set, and
        // setHideCancel removes the cancel button.
        FaceCommonDialog dialog = FaceCommonDialog.builder().setContent("ignored").setShowEdit(true).setHideCancel(true).build(activity);
        dialog.show();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.edit).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.content).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_cancel).getVisibility());
    }
}
