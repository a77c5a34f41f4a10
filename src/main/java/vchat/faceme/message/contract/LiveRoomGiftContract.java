/*
 * The live room's gift panel contract: the presenter loads VIP info and the gifts of one type, and
 * sends a gift to a user in a room. The view shows those results and confirms a sent gift.
 */
package vchat.faceme.message.contract;

import java.util.ArrayList;

import vchat.common.entity.GiftBean;
import vchat.common.greendao.user.UserBase;
import vchat.common.manager.VipManager;
import vchat.common.mvp.ForegroundPresenter;

public interface LiveRoomGiftContract {
    interface View {
        void showVipInfo(VipManager.VipInfo vipInfo);

        void showEmpty();

        void showGiftList(ArrayList<GiftBean> giftBeans);

        void onGiftSent();
    }

    abstract class Presenter extends ForegroundPresenter<View> {
        public abstract void loadVipInfo();

        public abstract void loadGifts(int giftType);

        public abstract void sendGift(GiftBean gift, int giftType, UserBase toUser, int roomId);
    }
}
