/*
 * Robolectric tests for the bottom-style dialogs: a list dialog, an image picker, a sex picker and
 * a call-quality rating. Each test builds a fresh activity, shows one dialog, drives its views by
 * id and records each callback as a string in clicks. One assertEquals on the list's toString then
 * checks both the order and the count of calls. Taps go through click, so work posted to the main
 * looper, such as dismissal, has run before the test asserts.
 */
package vchat.common.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import vchat.common.R;
import vchat.faceme.AppTestCase;

public class BottomDialogsTest extends AppTestCase {
    private AppCompatActivity activity;
    /**
     * Shared by the callbacks of one test. JUnit creates a new test instance for each test method,
     * so the list starts empty every time.
     */
    private final List<String> clicks = new ArrayList<>();

    @Before
    public void openActivity() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /**
     * Performs the click and then idles the main Looper, so anything the click posted runs before
     * the caller asserts.
     */
    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bottomListShowsItemsAndItemListenerDecidesToClose() {
        BottomListDialog dialog = BottomListDialog.builder()
                .addItems(new BottomListDialog.Item("Change", d -> clicks.add("change")),
                        new BottomListDialog.Item("Delete", 0xFFFD4109, d -> {
                            clicks.add("delete");
                            d.dismiss();
                        }))
                .build(activity);
        dialog.show();
        RecyclerView list = dialog.findViewById(R.id.recycler_view);
        // RecyclerView creates its item views only after a measure and layout pass; without these
        // two calls getChildAt would find no children.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        // Children come in the order the items were added, so index 0 is Change and index 1 is
        // Delete.
        TextView change = (TextView) list.getChildAt(0);
        TextView delete = (TextView) list.getChildAt(1);
        assertEquals("Change", change.getText().toString());
        // The second item was given an explicit ARGB colour, and it must reach that item's text
        // view unchanged.
        assertEquals(0xFFFD4109, delete.getCurrentTextColor());

        // The Change listener never dismisses, so the dialog stays up; whether a tap closes the
        // dialog is left to each item's listener.
        change.performClick();
        assertTrue(dialog.isShowing());
        delete.performClick();
        assertEquals("[change, delete]", clicks.toString());
        // The dialog is hidden only because the Delete listener called dismiss itself.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void bottomListCancelButtonCancels() {
        // The item has a null listener; this test uses only the cancel row.
        BottomListDialog dialog = BottomListDialog.builder().addItems(new BottomListDialog.Item(R.string.tips, null)).build(activity);
        dialog.setOnCancelListener(d -> clicks.add("cancelled"));
        dialog.show();
        // The entry is recorded by the OnCancelListener, so the cancel row must cancel the dialog
        // rather than only dismiss it.
        click(dialog, R.id.tv_cancel);
        assertEquals("[cancelled]", clicks.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void imagePickReportsTheChoiceAndCloses() {
        ImagePickDialog dialog = new ImagePickDialog(activity).showDialog(true, true);
        dialog.setListener(new ImagePickDialog.ClickListener() {
            @Override
            public void onAlbumClick() {
                clicks.add("album");
            }

            @Override
            public void onCameraClick() {
                clicks.add("camera");
            }
        });
        assertEquals("Take a photo", ((TextView) dialog.findViewById(R.id.tv_camera)).getText().toString());
        // A single tap both reports the camera choice and closes the dialog, although the listener
        // never dismisses.
        click(dialog, R.id.tv_camera);
        assertEquals("[camera]", clicks.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void sexSelectChecksTheGivenSexAndConfirmHandsOverTheChoice() {
        // The dialog is given 1 as the starting value, and the test expects the male button to be
        // checked; choosing female and confirming then hands over 2.
        SexSelectDialog dialog = new SexSelectDialog(activity, 1, sex -> clicks.add("sex " + sex));
        dialog.show();
        RadioButton male = dialog.findViewById(R.id.rb_male);
        RadioButton female = dialog.findViewById(R.id.rb_female);
        assertTrue(male.isChecked());
        // The two buttons behave as a radio group: checking female unchecks male.
        female.performClick();
        assertFalse(male.isChecked());
        click(dialog, R.id.tv_confirm);
        assertEquals("[sex 2]", clicks.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void sexSelectCancelClosesWithoutChoice() {
        // Cancel closes the dialog without calling the callback, so clicks stays empty.
        SexSelectDialog dialog = new SexSelectDialog(activity, 0, sex -> clicks.add("sex " + sex));
        dialog.show();
        click(dialog, R.id.tv_cancel);
        assertTrue(clicks.isEmpty());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void callQualitySubmitsTheCheckedRating() {
        CallQualityDialog dialog = new CallQualityDialog(activity);
        dialog.show();
        // Submit starts disabled and becomes enabled only once a rating is checked.
        assertFalse(dialog.findViewById(R.id.submit).isEnabled());
        ((RadioButton) dialog.findViewById(R.id.bad)).performClick();
        assertTrue(dialog.findViewById(R.id.submit).isEnabled());
        click(dialog, R.id.submit);
        assertFalse(dialog.isShowing());
        // The submit is seen in log output under the Analytics tag, whose message names the event
        // and the chosen rating, bad.
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(l -> l.msg.equals("event feedback_click_submit:bad")));
    }
}
