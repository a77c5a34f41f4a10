/*
 * Tests RoomPayListDialog, the channel chooser for one product. open fetches the product by id
 * from the server, builds the dialog with source "66", records a cancel callback and waits until
 * the dialog is resumed. The channels shown depend on nation and product: three for product 103 in
 * INDIA, one in US or for product 8001. The tests follow pay_now through the first channel and
 * through a local channel, check that a finished purchase refreshes the Me tab, and check that
 * closing unpaid counts as a cancel.
 */
package vchat.common.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.kevin.core.http.net.RestClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import vchat.common.R;
import vchat.common.entity.ProductInfo;
import vchat.common.entity.response.ProductInfoResponse;
import vchat.common.manager.ConfigManager;
import vchat.common.manager.VipManager;
import vchat.common.web.constant.WebConstant;
import vchat.common.web.view.WebActivity;
import vchat.common.widget.dialog.RoomPayListDialog;

public class RoomPayListDialogTest extends PayTestCase {
    /**
     * Set only by the dialog's callback; the asserts on it tell a cancel apart from a dialog that
     * stays open or hands off to a page.
     */
    private boolean cancelled;

    private RoomPayListDialog open(int productId) {
        ProductInfo product = RestClient.builder().url("/xchat.paycenter/payCenterApiH5/getProductById")
                .params("product_id", productId).build(ProductInfoResponse.class).execute().info;
        RoomPayListDialog dialog = new RoomPayListDialog(product, "66");
        dialog.setCallBack(() -> cancelled = true);
        dialog.showDialog(main.getSupportFragmentManager());
        waitFor(dialog::isResumed);
        return dialog;
    }

    /**
     * The rows live inside the dialog's own view, so requireView throws if called before the
     * dialog has one; open waits for resume first.
     */
    private static RecyclerView channels(RoomPayListDialog dialog) {
        return dialog.requireView().findViewById(R.id.recyclerView);
    }

    private static String name(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.pay_name)).getText().toString();
    }

    /**
     * A row counts as selected when its check icon is visible.
     */
    private static boolean checked(RecyclerView list, int row) {
        return list.getChildAt(row).findViewById(R.id.iv_checked).getVisibility() == View.VISIBLE;
    }

    @Test
    public void googlePlayEndsUnpaidAndTheDialogStaysForAnotherTry() throws Exception {
        loginOnMain(INDIA);
        RoomPayListDialog dialog = open(103);
        RecyclerView list = channels(dialog);
        waitFor(() -> list.getChildCount() == 3);
        assertEquals("650 Diamonds", ((TextView) dialog.requireView().findViewById(R.id.pay_title)).getText().toString());
        assertEquals("Google Play", name(list, 0));
        assertEquals("UPI", name(list, 1));
        // The first channel is preselected, so pay_now works without a choice.
        assertTrue(checked(list, 0));

        dialog.requireView().findViewById(R.id.pay_now).performClick();
        // the order is made, then Google Play can't be bound here: the failure is shown and reported
        waitFor(() -> !server.orderIds(user.userId).isEmpty()
                && "failed".equals(server.orderStatus(server.orderIds(user.userId).get(0))));
        assertEquals("Payment failed", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isAdded());
        assertFalse(cancelled);
        // Balance 0 confirms that the failed order granted no diamonds.
        assertEquals(0, VipManager.getInstance().getVipInfo().getDiamonds());
    }

    @Test
    public void anEndedPurchaseRefreshesTheMeTab() {
        loginOnMain(US);
        android.widget.RadioGroup bar = main.findViewById(vchat.faceme.R.id.main_tab_bar);
        // The last child of the tab bar is the Me tab; its diamond and VIP views exist only after
        // it is shown, hence the wait.
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        waitFor(() -> main.findViewById(vchat.account.R.id.remaining_diamond) != null);
        TextView diamonds = main.findViewById(vchat.account.R.id.remaining_diamond);
        TextView vip = main.findViewById(vchat.account.R.id.item_vip).findViewById(vchat.account.R.id.content);
        waitFor(() -> "0".equals(diamonds.getText().toString()) && "Become VIP".equals(vip.getText().toString()));

        // This is set on the server before paying, so the refresh after the purchase ends reads
        // the new VIP state; the Me tab must update without being reopened.
        server.setPaid(user.userId, 0, true); // the VIP the purchase below would have bought
        RoomPayListDialog dialog = open(8001);
        waitFor(() -> channels(dialog).getChildCount() == 1);
        dialog.requireView().findViewById(R.id.pay_now).performClick();
        waitFor(() -> "30 days of VIP left".equals(vip.getText().toString()));
    }

    @Test
    public void localChannelOpensThePayPageWithoutCancel() {
        loginOnMain(INDIA);
        ConfigManager.getInstance().loadConfig();
        RoomPayListDialog dialog = open(103);
        RecyclerView list = channels(dialog);
        waitFor(() -> list.getChildCount() == 3);
        // Row 2 is the local channel; selecting it must move the check away from row 0, so only
        // one channel is checked at a time.
        list.getChildAt(2).performClick();
        waitFor(() -> checked(list, 2) && !checked(list, 0));

        dialog.requireView().findViewById(R.id.pay_now).performClick();
        waitFor(() -> !dialog.isAdded());
        Intent page = nextStarted();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        String url = page.getBundleExtra(WebConstant.KEY_BUNDLE).getString(WebConstant.KEY_URL);
        // need_create_order=1 leaves order creation to the page, which is why the server holds no
        // order for the user afterwards and no cancel fired.
        assertTrue(url, url.endsWith("/h5/pay.html?from=66&p_id=103&pay_channel=12&need_create_order=1"));
        assertFalse(cancelled);
        assertTrue(server.orderIds(user.userId).isEmpty());
    }

    @Test
    public void subscriptionIsPaidThroughGooglePlayOnly() {
        loginOnMain(INDIA);
        RecyclerView list = channels(open(8001));
        // Product 8001 lists a single channel even in INDIA, where product 103 gets three.
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("Google Play", name(list, 0));
    }

    @Test
    public void closingUnpaidIsACancel() {
        loginOnMain(US);
        RoomPayListDialog dialog = open(103);
        RecyclerView list = channels(dialog);
        waitFor(() -> list.getChildCount() == 1);
        // Dismissing before any pay_now fires the cancel callback and leaves the server with an
        // empty order list, not null.
        dialog.dismiss();
        waitFor(() -> cancelled);
        assertEquals(List.of(), server.orderIds(user.userId));
    }
}
