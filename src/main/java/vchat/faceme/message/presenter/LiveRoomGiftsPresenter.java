/*
 * Backs a gift panel used in several live settings: it loads the user's VIP and diamond info,
 * loads the gifts for a given gift_type, and sends a gift through the server. Each step is an Exec
 * whose success reaches the view only while one is attached. For sending, the receiver is the user
 * passed in or, failing that, one taken from the night club or live show manager depending on
 * gift_type, and the send is reported to the view only on success.
 */
package vchat.faceme.message.presenter;

import com.innotech.deercommon.bean.base.BaseResponse;
import com.kevin.core.http.net.RestClient;

import vchat.common.entity.GiftBean;
import vchat.common.entity.response.GiftListResponse;
import vchat.common.greendao.user.UserBase;
import vchat.common.live.LiveShowManager;
import vchat.common.live.NightClubManager;
import vchat.common.manager.VipManager;
import vchat.common.mvp.LocaleException;
import vchat.faceme.message.contract.LiveRoomGiftContract;

/**
 * The gift panel of a live room, a night club, a video date or a call: the balance, the gifts, and a gift sent to
 * the other side (given, or the club's host, or whom this user talks with in the live room).
 */
public class LiveRoomGiftsPresenter extends LiveRoomGiftContract.Presenter {
    /** gift_type of a night club. */
    private static final int CLUB = 4;

    @Override
    public void loadVipInfo() {
        exec(new Exec<VipManager.VipInfo>() {
            @Override
            protected VipManager.VipInfo doInBackground() throws Exception {
                return VipManager.getInstance().getVipInfo();
            }

            @Override
            protected void onSuccess(VipManager.VipInfo result) {
                if (view != null) {
                    view.showVipInfo(result);
                }
            }
        });
    }

    @Override
    public void loadGifts(int giftType) {
        // gift_type selects which gifts the server lists; the same value is later sent along with
        // the gift.
        exec(new Exec<GiftListResponse>() {
            @Override
            protected GiftListResponse doInBackground() {
                return RestClient.builder()
                        .url("/xchat/message/messageApi/GetLiveRoomGifts")
                        .params("gift_type", giftType)
                        .build(GiftListResponse.class)
                        .execute();
            }

            @Override
            protected void onSuccess(GiftListResponse result) {
                if (view == null) {
                    return;
                }
                // A missing or empty list and a failed request (below) all show the empty state.
                if (result.list == null || result.list.isEmpty()) {
                    view.showEmpty();
                } else {
                    view.showGiftList(result.list);
                }
            }

            @Override
            protected void onError(LocaleException e) {
                if (view != null) {
                    view.showEmpty();
                }
            }
        });
    }

    @Override
    public void sendGift(GiftBean gift, int giftType, UserBase toUser, int roomId) {
        UserBase receiver = toUser;
        // For example, giftType 4 with no toUser takes the night club partner, and any other type
        // takes the live show talk user.
        if (receiver == null) {
            receiver = giftType == CLUB ? NightClubManager.getInstance().getPartnerUser()
                    : LiveShowManager.getInstance().getTalkUser();
        }
        // This is worked out before exec, so the receiver is fixed at the time of the call; when
        // none is found, 0 is sent as to_user_id.
        long toUserId = receiver == null ? 0 : receiver.getUserId();
        exec(new Exec<BaseResponse>() {
            @Override
            protected BaseResponse doInBackground() {
                return RestClient.builder()
                        .url("/xchat/message/messageApi/SendLiveRoomGift")
                        .params("gift_id", gift.getId())
                        .params("gift_type", giftType)
                        .params("to_user_id", toUserId)
                        .params("room_id", roomId)
                        .build(BaseResponse.class)
                        .execute();
            }

            // There is no onError here, so a failed send takes Exec's default handling and
            // onGiftSent is not called.
            @Override
            protected void onSuccess(BaseResponse result) {
                if (view != null) {
                    view.onGiftSent();
                }
            }
        });
    }
}
