package vchat.faceme.message.view.iv;

import java.util.ArrayList;

import vchat.common.entity.ChargeInfo;
import vchat.common.entity.GiftBean;
import vchat.common.entity.LiveRoomInfo;
import vchat.common.greendao.invitefriend.InviteFriendBean;
import vchat.common.greendao.user.User;
import vchat.common.im.bean.DisplayMessage;
import vchat.common.mvp.ForegroundView;

/**
 * The private chat screen as its presenter sees it.
 */
public interface IPrivateConView extends ForegroundView {
    void onContactInfoLoaded(User contact);

    void onContactLoadFailed();

    void onChargeInfoUpdated(ChargeInfo info);

    /** The friend state with the contact is known. */
    void onInviteAccepted(InviteFriendBean info);

    void onGiftsLoaded(ArrayList<GiftBean> gifts);

    void onLiveRoomLoaded(LiveRoomInfo info);

    void onLiveEnded();

    void onLiveStopped();

    /** The contact has not answered this user's messages. */
    void onNoReplyFromPeer();

    void onMessageSendSucceeded(DisplayMessage message);

    void showNoFreeMessageDialog(ChargeInfo chargeInfo);

    void showMsgToVipDialog();

    void showVipExpireDialog();

    /** A paid send needs more diamonds than the balance. */
    void onInsufficientDiamonds(long balance);

    void onUnreadCountChanged(int count);

    void hideControlPanel();

    void onAddFriendClicked();

    void playSvga(String url);

    void updateMessageAt(DisplayMessage message, int position);
}
