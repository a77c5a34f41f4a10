/*
 * Backs the room gift page of RoomGiftContract. Attaching a view starts a check of the
 * first-recharge flag. Sending a gift registers the ComboGift with RoomGiftSendManager for as long
 * as its SendRoomGift request runs, and the request carries the gift's room, gift id, count, seat
 * and recipient. The view learns of a sent gift through onGiftSent and of the flag through
 * showGiftPanel. A failed flag check is dropped.
 */
package vchat.faceme.message.presenter;

import com.google.gson.annotations.SerializedName;
import com.innotech.deercommon.bean.base.BaseResponse;
import com.kevin.core.http.net.RestClient;

import vchat.common.entity.ComboGift;
import vchat.common.mvp.LocaleException;
import vchat.common.voice.manager.RoomGiftSendManager;
import vchat.faceme.message.contract.RoomGiftContract;

/**
 * The voice room's gift page: sends a gift to a seated user, and tells whether the first recharge offer holds.
 */
public class RoomGiftsPresenter extends RoomGiftContract.Presenter {

    /**
     * The server's answer, where is_first_pay is 1 while the offer holds. Any other value,
     * including 0 from a missing field, counts as no offer.
     */
    public static class FirstPayRes extends BaseResponse {
        @SerializedName("is_first_pay")
        public int isFirstPay;
    }

    @Override
    public void attachView(RoomGiftContract.View view) {
        super.attachView(view);
        // The check is started only after the base attach has run, so the view it reports to is
        // already attached.
        checkFirstPay();
    }

    @Override
    public void sendGift(ComboGift gift) {
        // The gift is registered before the request is built and removed in the finally block. The
        // manager therefore holds it exactly while the request runs.
        RoomGiftSendManager.getInstance().add(gift);
        exec(new Exec<BaseResponse>() {
            @Override
            protected BaseResponse doInBackground() {
                try {
                    return RestClient.builder()
                            .url("/xchat/voiceRoom/voiceRoomApi/SendRoomGift")
                            .params("room_id", gift.getRoomId())
                            .params("gift_id", gift.getGiftBean().getId())
                            .params("count", gift.getCount())
                            .params("seat_id", gift.getSeatId())
                            .params("to_user_id", gift.getToUser().getUserId())
                            .build(BaseResponse.class)
                            .execute();
                } finally {
                    // This runs after success and after a thrown request alike. The failure itself
                    // still goes to the inherited onError, because this Exec does not override it.
                    RoomGiftSendManager.getInstance().remove(gift);
                }
            }

            @Override
            protected void onSuccess(BaseResponse result) {
                if (view != null) {
                    view.onGiftSent();
                }
            }
        });
    }

    @Override
    public void checkFirstPay() {
        exec(new Exec<FirstPayRes>() {
            @Override
            protected FirstPayRes doInBackground() {
                return RestClient.builder()
                        .url("/xchat/paycenter/payCenterApi/GetFirstPayInfo")
                        .build(FirstPayRes.class)
                        .execute();
            }

            @Override
            protected void onSuccess(FirstPayRes result) {
                if (view != null) {
                    // Only the value 1 passes true. For example, is_first_pay 0 or 2 both pass
                    // false.
                    view.showGiftPanel(result.isFirstPay == 1);
                }
            }

            // A failed check leaves the panel as it is.
            @Override
            protected void onError(LocaleException e) {
            }
        });
    }
}
