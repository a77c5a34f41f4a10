/*
 * The room gift contract: sending a combo gift, and a first-pay check whose answer comes back as
 * the panel shown with or without a recharge tag.
 */
package vchat.faceme.message.contract;

import vchat.common.entity.ComboGift;
import vchat.common.mvp.ForegroundPresenter;

public interface RoomGiftContract {
    interface View {
        void onGiftSent();

        void showGiftPanel(boolean needRechargeTag);
    }

    abstract class Presenter extends ForegroundPresenter<View> {
        public abstract void sendGift(ComboGift gift);

        public abstract void checkFirstPay();
    }
}
