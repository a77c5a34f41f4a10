/*
 * Tests the screen that lists paid orders, with the buyer's nickname and coin count on each row.
 * login saves the user, order creates an order for product 103 and returns its id, and
 * server.payOrder marks that order paid. One test checks paging across orders paid within the same
 * second. The other checks the empty state, a refresh after a purchase, and the row's link to the
 * buyer's profile.
 */
package vchat.faceme.message;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.kevin.core.http.net.RestClient;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import vchat.common.entity.CodaOrderBean;
import vchat.common.entity.response.UserInfo;
import vchat.common.manager.UserManager;
import vchat.contacts.detail.ContactDetailActivity;
import vchat.faceme.AppTestCase;
import vchat.faceme.message.view.activity.SpenderListActivity;

public class SpenderListTest extends AppTestCase {

    private UserInfo login(String mobile) {
        UserInfo me = RestClient.builder().url("/xchat/user/userApi/QuickLogin")
                .params("country_code", "1").params("mobile", mobile).build(UserInfo.class).execute();
        UserManager.getInstance().saveUserInfo(me);
        return me;
    }

    /**
     * Every order here uses the same product, pay type and channel.
     */
    private String order() {
        return RestClient.builder().url("/xchat/paycenter/payCenterApi/CreateOrder").params("product_id", 103)
                .params("pay_type", 1).params("pay_channel", 1).build(CodaOrderBean.class).execute().order_id;
    }

    @Test
    public void theNextPageShowsOrdersPaidInTheSameSecondAsThePagesLast() {
        login("2025550311");
        server.payOrder(order());
        long paid = System.currentTimeMillis();
        // The spin lasts until the millisecond clock moves on, so the first order is older than
        // the next 20, yet it can still fall in the same second as the oldest of them.
        waitFor(() -> System.currentTimeMillis() > paid); // the first order alone is older; the next 20 fill a page
        for (int i = 0; i < 20; i++) {
            server.payOrder(order());
        }
        SpenderListActivity screen = Robolectric.buildActivity(SpenderListActivity.class, new Intent(app, SpenderListActivity.class)).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // The first page holds the 20 newest orders.
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        ((SmartRefreshLayout) screen.findViewById(R.id.refreshLayout)).autoLoadMore(0, 300, 1f, false); // a pull up at the end
        // Loading more must bring the remaining older order, even when it shares its second with
        // the first page's last row.
        waitFor(() -> list.getAdapter().getItemCount() == 21);
    }

    @Test
    public void spenderListShowsPaidOrdersAndOpensTheProfile() {
        UserInfo buyer = login("2025550310");
        SpenderListActivity screen = Robolectric.buildActivity(SpenderListActivity.class, new Intent(app, SpenderListActivity.class)).setup().get();
        // With no paid orders, the empty view shows once loading finishes.
        waitFor(() -> screen.findViewById(R.id.no_data_view).getVisibility() == View.VISIBLE);
        server.payOrder(RestClient.builder().url("/xchat/paycenter/payCenterApi/CreateOrder").params("product_id", 103)
                .params("pay_type", 1).params("pay_channel", 1).build(CodaOrderBean.class).execute().order_id);
        ((SmartRefreshLayout) screen.findViewById(R.id.refreshLayout)).autoRefresh(); // a pull down
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        waitFor(() -> list.getChildCount() == 1);
        // One paid order hides the empty view again.
        assertEquals(View.GONE, screen.findViewById(R.id.no_data_view).getVisibility());
        View row = list.getChildAt(0);
        assertEquals(buyer.nickname, ((TextView) row.findViewById(R.id.tv_nickname)).getText().toString());
        // The expected coin count is the one this test fixes for product 103.
        assertEquals("650", ((TextView) row.findViewById(R.id.tv_coin_count)).getText().toString());
        row.findViewById(R.id.to_message).performClick();
        // Fails unless tapping the row's message button opened the contact detail screen.
        openNext(ContactDetailActivity.class);
    }
}
