/*
 * The gift panel's contract: the presenter loads the gift list, refreshes the balance and sends
 * chosen gifts to a user. It answers through a view that shows the gifts, an empty state or VIP
 * info.
 */
package vchat.faceme.message.contract;

import java.util.ArrayList;

import vchat.common.entity.GiftBean;
import vchat.common.greendao.user.UserBase;
import vchat.common.manager.VipManager;
import vchat.common.mvp.ForegroundPresenter;
import vchat.faceme.message.view.fragment.GiftFragment;

public interface GiftFragmentContract {
    interface View {
        void showGiftList(ArrayList<GiftBean> gifts);

        void showEmpty();

        void showVipInfo(VipManager.VipInfo vipInfo);
    }

    abstract class Presenter extends ForegroundPresenter<View> {
        public abstract void loadGifts();

        public abstract void sendGift(GiftFragment fragment, ArrayList<GiftBean> gifts, UserBase user);

        public abstract void refreshBalance();
    }
}
