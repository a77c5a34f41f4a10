/*
 * Hosts a GiftFragment that gets this activity's extras as its arguments and calls back through
 * ISendGift with the chosen gift and the contact's IM id. Sending first calls the SendGift API in
 * the background with the gift id and the user id from user_base. Only after that call succeeds is
 * an ImGiftBean sent as a private IM message and the screen closed. A failed call shows its
 * message in a toast and leaves the screen open.
 */
package vchat.faceme.message.view.activity;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.innotech.deercommon.base.BaseFragmentActivity;
import com.kevin.core.http.net.RestClient;

import java.util.Map;

import vchat.common.entity.GiftBean;
import vchat.common.greendao.im.ImGiftBean;
import vchat.common.greendao.user.UserBase;
import vchat.common.im.RongyunUtily;
import vchat.common.im.bean.DisplayConversation;
import vchat.common.mvp.IExec;
import vchat.common.mvp.LocaleException;
import vchat.common.mvp.RxTools2Kt;
import vchat.common.widget.CommonToast;
import vchat.faceme.message.view.fragment.GiftFragment;
import vchat.faceme.message.view.iv.ISendGift;

/**
 * The chat's gift panel on a screen of its own, for the user in user_base (e.g. from a profile): a gift is paid in
 * diamonds, then sent to the user by IM, and the screen closes with RESULT_OK.
 */
@Route(path = "/message/gift")
public class GiftActivity extends BaseFragmentActivity implements ISendGift {
    @Override
    protected Fragment createFragment() {
        GiftFragment fragment = new GiftFragment();
        // The fragment receives the same extras this screen was started with.
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }

    @Override
    public void sendGiftMessage(String contactRyId, GiftBean gift) {
        // The user is read from the launching intent on each send; the API takes its user id as
        // to_user_id.
        UserBase user = getIntent().getParcelableExtra("user_base");
        RxTools2Kt.exec(new IExec<Map>() {
            @Override
            public Map doInBackground() {
                return RestClient.builder().url("/xchat/message/messageApi/SendGift")
                        .params("gift_id", gift.getId()).params("to_user_id", user.getUserId())
                        .build(Map.class).execute();
            }

            @Override
            public void onSuccess(Map result) {
                // This runs only after the server call returns, so a failed payment sends no gift
                // message. The IM target is the contactRyId from the fragment, not the user_base
                // id.
                RongyunUtily.getInstance().sendMessage(DisplayConversation.DisplayConversationType.PRIVATE, contactRyId,
                        ImGiftBean.obtain(gift.getId(), gift.getName(), gift.getGiftPrice(), gift.getGiftUrl()), null);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(LocaleException e) {
                // The exception's message is shown as the toast text.
                CommonToast.show(e.getMessage());
            }
        });
    }
}
