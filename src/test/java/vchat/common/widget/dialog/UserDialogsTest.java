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
import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vchat.common.R;
import vchat.common.entity.LureInfo;
import vchat.faceme.AppTestCase;

public class UserDialogsTest extends AppTestCase {
    private AppCompatActivity activity;
    private final List<String> clicks = new ArrayList<>();

    @Before
    public void openActivity() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private void show(DialogFragment dialog) {
        ((vchat.common.mvp.BaseFragmentDialog<?>) dialog).showDialog(activity.getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(DialogFragment dialog, int id) {
        dialog.requireView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void onlineListShowsUsersAndReportsTheTappedOne() {
        OnlineListDialog dialog = new OnlineListDialog(Arrays.asList(
                new LureInfo.OnlineUser(7L, "Ann", null), new LureInfo.OnlineUser(8L, "Bea", null)), "lure");
        dialog.setListener((user, additionMsg) -> clicks.add(user.getUserId() + " " + additionMsg));
        show(dialog);
        ViewGroup list = dialog.requireView().findViewById(R.id.online_view);
        assertEquals(2, list.getChildCount());
        View second = list.getChildAt(1);
        assertEquals("Bea", ((TextView) second.findViewById(R.id.name)).getText().toString());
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
}
