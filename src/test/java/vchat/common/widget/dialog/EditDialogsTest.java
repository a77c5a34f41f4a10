/*
 * Robolectric tests for the text-entry dialogs, EditDialog and CommonEditDialog. Each test shows a
 * dialog on a fresh activity, changes its EditText, taps buttons through click, which idles the
 * main looper so posted dismissal runs, and then checks texts, visibility and what reached
 * results. For EditDialog, the boolean returned by the ok listener decides the outcome: false lets
 * the dialog close, true keeps it open.
 */
package vchat.common.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import vchat.common.R;
import vchat.faceme.AppTestCase;

public class EditDialogsTest extends AppTestCase {
    private AppCompatActivity activity;
    /**
     * Collects what the confirm callbacks hand over, one string per call.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void openActivity() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void editDialogCountsTextAndOkHandsItOver() {
        EditDialog dialog = EditDialog.builder()
                .setTitle("Remark")
                .setContent("Bob")
                .setHint("Name")
                .setMaxLength(10)
                .setCheckBoxText(R.string.tips)
                .setOkListener((d, v) -> {
                    results.add(d.getContentText() + " " + d.isChecked());
                    return false;
                })
                .build(activity);
        dialog.show();
        assertEquals("Remark", text(dialog, R.id.dialog_title));
        // The counter shows current length over maximum: Bob is 3 of 10 characters, and setting
        // Bobby updates it to 5/10 on the text change.
        assertEquals("3/10", text(dialog, R.id.count));
        ((EditText) dialog.findViewById(R.id.content)).setText("Bobby");
        assertEquals("5/10", text(dialog, R.id.count));
        // After this single tap, the ok listener is expected to report isChecked as false.
        click(dialog, R.id.checkbox);
        click(dialog, R.id.btn_ok);
        assertEquals("[Bobby false]", results.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void editDialogOkListenerReturningTrueKeepsItOpenAndCancelCloses() {
        // The listener returns true while the content is empty, and that keeps the dialog open
        // when ok is tapped.
        EditDialog dialog = EditDialog.builder().setOkListener((d, v) -> d.getContentText().length() == 0).build(activity);
        dialog.show();
        // With no max length and no checkbox text set, the counter and the checkbox are both
        // hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.count).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.checkbox).getVisibility());
        click(dialog, R.id.btn_ok);
        assertTrue(dialog.isShowing());
        click(dialog, R.id.btn_cancel);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void commonEditDialogFiltersEmojiAndConfirmHandsOverText() {
        CommonEditDialog dialog = new CommonEditDialog(activity, "Nickname", "Ann", 12, results::add);
        dialog.show();
        assertEquals("Nickname", text(dialog, R.id.tv_title));
        EditText edit = dialog.findViewById(R.id.et);
        assertEquals("Ann", edit.getText().toString());
        // The surrogate pair is a single emoji. The field drops it and keeps the spaces on both
        // sides, which gives Ann  Lee with a double space.
        edit.setText("Ann \uD83D\uDE00 Lee");
        assertEquals("Ann  Lee", edit.getText().toString());
        click(dialog, R.id.tv_confirm);
        assertEquals("[Ann  Lee]", results.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void commonEditDialogKeepsBlankTextOpen() {
        // Input made only of spaces is not handed over and keeps the dialog open; cancel still
        // closes it.
        CommonEditDialog dialog = new CommonEditDialog(activity, "Nickname", "", 8, results::add);
        dialog.show();
        ((EditText) dialog.findViewById(R.id.et)).setText("   ");
        click(dialog, R.id.tv_confirm);
        assertTrue(dialog.isShowing());
        assertTrue(results.isEmpty());
        click(dialog, R.id.tv_cancel);
        assertFalse(dialog.isShowing());
    }
}
