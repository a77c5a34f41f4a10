/*
 * Declares the view side of a room screen's presenter contract, the callbacks through which loaded
 * room state, seat changes, balance, gifts and room events reach the screen.
 */
package vchat.faceme.message.room;

import vchat.common.entity.GiftInfo;
import vchat.common.entity.VoiceRoomBannerInfo;
import vchat.common.manager.VipManager;
import vchat.common.mvp.ForegroundView;
import vchat.common.voice.Adventure;
import vchat.common.voice.SeatInfo;

public interface RoomContract {

    interface ContractView extends ForegroundView {
        void onEmpty();

        void setMicEnabled(boolean state);

        void onDataLoaded();

        void updateSeat(SeatInfo seatInfo);

        void showBanner(VoiceRoomBannerInfo roomEvent);

        void showVipInfo(VipManager.VipInfo vipInfo);

        void showGiftInfo(GiftInfo giftInfo);

        /**
         * Receives whether the first-payment offer currently applies.
         */
        void setFirstPay(boolean isFirstPay);

        void showAdventure(Adventure adventure);
    }
}
