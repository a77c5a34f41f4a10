package vchat.common.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import vchat.common.entity.ProductInfo;
import vchat.common.entity.response.ProductInfoResponse;
import vchat.common.manager.VipManager;
import vchat.common.widget.dialog.PayDialog;

import com.kevin.core.http.net.RestClient;

public class PayDialogTest extends PayTestCase {

    private ProductInfo product(int id) {
        return RestClient.builder().url("/xchat.paycenter/payCenterApiH5/getProductById").params("product_id", id)
                .build(ProductInfoResponse.class).execute().info;
    }

    @Test
    public void googlePayFailsUnpaidAndClosesAsCancel() throws Exception {
        loginOnMain(US);
        boolean[] cancelled = {false};
        PayDialog dialog = new PayDialog(product(102), "5", () -> cancelled[0] = true);
        dialog.showDialog(main.getSupportFragmentManager());

        // the order is created, then Google Play can't be bound here: the payment fails and is reported
        waitFor(() -> cancelled[0]);
        assertEquals("Payment failed", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isAdded());
        List<String> orders = server.orderIds(user.userId);
        assertEquals(1, orders.size());
        assertEquals("failed", server.orderStatus(orders.get(0)));
        VipManager.VipInfo info = VipManager.getInstance().getVipInfo();
        assertEquals(0, info.getDiamonds());
        assertFalse(info.isVip());
    }

    @Test
    public void amountOtherThanPriceMakesNoOrder() {
        loginOnMain(US);
        boolean[] cancelled = {false};
        new PayDialog(product(102), "4", () -> cancelled[0] = true).showDialog(main.getSupportFragmentManager());

        waitFor(() -> cancelled[0]);
        assertEquals("Payment failed", ShadowToast.getTextOfLatestToast());
        assertTrue(server.orderIds(user.userId).isEmpty());
    }
}
