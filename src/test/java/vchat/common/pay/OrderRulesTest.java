package vchat.common.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.innotech.deercommon.bean.base.BaseResponse;
import com.kevin.core.http.net.RestClient;
import com.kevin.core.http.net.exception.RestException;

import org.junit.Test;

import vchat.common.entity.CodaOrderBean;
import vchat.common.manager.VipManager;

/** The server's order rules as the pay presenters meet them. */
public class OrderRulesTest extends PayTestCase {

    private String order(int productId) {
        return RestClient.builder().url("/xchat/paycenter/payCenterApi/CreateOrder").params("product_id", productId)
                .params("pay_type", 1).params("pay_channel", 1).params("from", 66)
                .build(CodaOrderBean.class).execute().order_id;
    }

    private int errorOf(String path, String orderId) {
        try {
            RestClient.builder().url(path).params("order_id", orderId).params("purchase_token", "token")
                    .build(BaseResponse.class).execute();
            fail("no error");
            return 0;
        } catch (RestException e) {
            return e.getCode();
        }
    }

    @Test
    public void onlyAPaidOrderGivesDiamondsOrVip() throws Exception {
        loginOnMain(US);
        String diamonds = order(103);
        String vip = order(8001);
        // an unverified purchase pays nothing
        assertEquals(6010, errorOf("/xchat/paycenter/payCenterApi/VerifyGooglePurchase", diamonds));
        assertEquals(0, VipManager.getInstance().getVipInfo().getDiamonds());

        server.payOrder(diamonds);
        server.payOrder(vip);
        VipManager.VipInfo info = VipManager.getInstance().getVipInfo();
        assertEquals(650, info.getDiamonds());
        assertTrue(info.isVip());
        // a paid order can't be cancelled
        assertEquals(6006, errorOf("/xchat/paycenter/payCenterApi/PayCancel", diamonds));
    }
}
