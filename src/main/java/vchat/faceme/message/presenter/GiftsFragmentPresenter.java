/*
 * Loads the gift list from the server and the user's VIP and diamond info through VipManager, each
 * with RxTools2Kt.exec, and shows them in the gift fragment's view. Sending takes the index that
 * GiftManager holds as selected and passes the gift at that index, with user.getRyId(), to the
 * hosting activity when it implements ISendGift; the presenter makes no request of its own for
 * sending.
 */
package vchat.faceme.message.presenter;

import com.kevin.core.http.net.RestClient;

import java.util.ArrayList;

import vchat.common.entity.GiftBean;
import vchat.common.entity.response.GiftListResponse;
import vchat.common.greendao.user.UserBase;
import vchat.common.manager.VipManager;
import vchat.common.mvp.IExec;
import vchat.common.mvp.LocaleException;
import vchat.common.mvp.RxTools2Kt;
import vchat.faceme.message.contract.GiftFragmentContract;
import vchat.faceme.message.utily.GiftManager;
import vchat.faceme.message.view.fragment.GiftFragment;
import vchat.faceme.message.view.iv.ISendGift;

/**
 * Loads the gift list and the diamond balance; a picked gift is sent by the screen holding the panel.
 */
public class GiftsFragmentPresenter extends GiftFragmentContract.Presenter {

    @Override
    public void loadGifts() {
        RxTools2Kt.exec(new IExec<GiftListResponse>() {
            @Override
            public GiftListResponse doInBackground() throws Exception {
                return RestClient.builder()
                        .url("/xchat/message/messageApi/GetGiftList")
                        .build(GiftListResponse.class)
                        .execute();
            }

            @Override
            public void onSuccess(GiftListResponse result) {
                // The screen may be gone by the time the answer arrives, so each callback checks
                // view first.
                if (view == null) {
                    return;
                }
                // A missing list and an empty one both show the empty state.
                if (result.list == null || result.list.isEmpty()) {
                    view.showEmpty();
                } else {
                    view.showGiftList(result.list);
                }
            }

            @Override
            public void onError(LocaleException e) {
                // A failed load also ends in the empty state, not in an error message.
                if (view != null) {
                    view.showEmpty();
                }
            }
        });
    }

    @Override
    public void sendGift(GiftFragment fragment, ArrayList<GiftBean> gifts, UserBase user) {
        int index = GiftManager.getInstance().getSelectedIndex();
        // The selection lives in the GiftManager singleton, so it is checked against this list's
        // size; for example, index 5 with 5 gifts returns quietly.
        if (gifts == null || user == null || index < 0 || index >= gifts.size()) {
            return;
        }
        // An activity that does not implement ISendGift gets nothing, and no error is raised.
        if (fragment.getActivity() instanceof ISendGift) {
            ((ISendGift) fragment.getActivity()).sendGiftMessage(user.getRyId(), gifts.get(index));
        }
    }

    @Override
    public void refreshBalance() {
        RxTools2Kt.exec(new IExec<VipManager.VipInfo>() {
            @Override
            public VipManager.VipInfo doInBackground() throws Exception {
                return VipManager.getInstance().getVipInfo();
            }

            @Override
            public void onSuccess(VipManager.VipInfo result) {
                if (view != null && result != null) {
                    view.showVipInfo(result);
                }
            }

            // A failed balance load leaves the shown balance as it was.
            @Override
            public void onError(LocaleException e) {
            }
        });
    }
}
