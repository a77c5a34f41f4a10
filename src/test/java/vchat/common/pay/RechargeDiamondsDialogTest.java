/*
 * Tests RechargeDiamondsDialog opened from the main screen. open shows it through its companion
 * with source 66 and balance 0, passing a callback that stores the chosen product in picked. It
 * then waits until the fragment is registered under its tag before casting it. One test checks the
 * title and the first four packs, and that clicking a row reports that product and closes the
 * dialog. The other checks that the arrow closes the dialog with no pick.
 */
package vchat.common.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import vchat.common.R;
import vchat.common.entity.ProductInfo;
import vchat.common.widget.dialog.RechargeDiamondsDialog;

public class RechargeDiamondsDialogTest extends PayTestCase {
    /**
     * Stays null unless the dialog's callback fires; JUnit makes a new instance per test, so a
     * pick never carries over.
     */
    private ProductInfo picked;

    private RechargeDiamondsDialog open() {
        RechargeDiamondsDialog.Companion.show(main.getSupportFragmentManager(), 66, 0, product -> picked = product);
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("RechargeDiamondsDialog") != null);
        return (RechargeDiamondsDialog) main.getSupportFragmentManager().findFragmentByTag("RechargeDiamondsDialog");
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsBalanceAndFirstFourPacksAndPicksOne() {
        loginOnMain(US);
        RechargeDiamondsDialog dialog = open();
        TextView title = (TextView) dialog.getCachedView(R.id.title);
        RecyclerView list = (RecyclerView) dialog.getCachedView(R.id.recycler_view);
        // Waits for both the rows and the balance text, since both fill in later; asserting at
        // once could see an empty list.
        waitFor(() -> list.getChildCount() == 4 && title.getText().toString().startsWith("My diamonds"));
        assertEquals("My diamonds: 0", title.getText().toString());
        assertEquals("60", text(list.getChildAt(0), R.id.tv_diamond));
        assertEquals("$ 1", text(list.getChildAt(0), R.id.price));
        assertEquals("1400", text(list.getChildAt(3), R.id.tv_diamond));

        list.getChildAt(2).performClick();
        waitFor(() -> !dialog.isAdded());
        assertEquals(103, picked.getId());
        assertEquals(650, picked.getDiamond());
    }

    @Test
    public void arrowClosesWithoutPick() {
        loginOnMain(US);
        RechargeDiamondsDialog dialog = open();
        dialog.getCachedView(R.id.arrow).performClick();
        waitFor(() -> !dialog.isAdded());
        assertNull(picked);
    }
}
