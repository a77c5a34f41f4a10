/*
 * Fetches the voice room's gift list and hands the view either a list of GiftBean or an empty
 * state. Each successful fetch is stored through RoomManager, and the stored copy is used when the
 * request throws. The balance is a separate request through VipManager, and its failures change
 * nothing on screen. The two requests go through exec independently, and neither waits for the
 * other. A result that arrives after the view is gone is dropped.
 */
package vchat.faceme.message.presenter;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.kevin.core.http.net.RestClient;

import java.util.ArrayList;

import vchat.common.entity.GiftBean;
import vchat.common.entity.GiftInfo;
import vchat.common.entity.response.GiftToolsResponse;
import vchat.common.manager.VipManager;
import vchat.common.mvp.ForegroundPresenter;
import vchat.common.mvp.LocaleException;
import vchat.common.voice.manager.RoomManager;

/**
 * The room gift panel's gifts (the voice room's own, kept by RoomManager for when the server can't be reached)
 * and the diamond balance.
 */
public class RoomGiftsFragmentPresenter extends ForegroundPresenter<RoomGiftsFragmentPresenter.View> {

    /**
     * Callbacks this presenter drives. showEmpty covers both an empty gift list and a failed load
     * with no stored copy.
     */
    public interface View {
        void showGiftList(ArrayList<GiftBean> gifts);

        void showEmpty();

        void showVipInfo(VipManager.VipInfo vipInfo);
    }

    public void loadGifts() {
        exec(new Exec<GiftToolsResponse>() {
            @Override
            protected GiftToolsResponse doInBackground() {
                try {
                    GiftToolsResponse res = RestClient.builder()
                            .url("/xchat/voiceRoom/voiceRoomApi/GetRoomGifts")
                            .build(GiftToolsResponse.class)
                            .execute();
                    // The save comes only after execute returns, so the stored copy is the last
                    // list the server sent. A RuntimeException from the save lands in the catch
                    // just as a failed request does.
                    RoomManager.getInstance().saveRoomGifts(res);
                    return res;
                } catch (RuntimeException e) {
                    // Only a RuntimeException is caught. With a stored copy, the failure is hidden
                    // and the old list is shown. With none, the exception is rethrown, so onError
                    // shows the empty state.
                    GiftToolsResponse cached = RoomManager.getInstance().getCachedRoomGifts();
                    if (cached == null) {
                        throw e;
                    }
                    return cached;
                }
            }

            @Override
            protected void onSuccess(GiftToolsResponse result) {
                // The view may have detached while the request ran. The result is then dropped.
                if (view == null) {
                    return;
                }
                // A null or empty gift array reads as empty rather than as an error, so
                // toGiftBeans never walks a null list.
                if (result.gifts == null || result.gifts.isEmpty()) {
                    view.showEmpty();
                } else {
                    view.showGiftList(toGiftBeans(result));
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

    /**
     * The view gets the VipInfo only when it is non-null. The error handler is empty, so a failed
     * refresh leaves whatever the view last showed.
     */
    public void refreshBalance() {
        exec(new Exec<VipManager.VipInfo>() {
            @Override
            protected VipManager.VipInfo doInBackground() throws Exception {
                return VipManager.getInstance().getVipInfo();
            }

            @Override
            protected void onSuccess(VipManager.VipInfo result) {
                if (view != null && result != null) {
                    view.showVipInfo(result);
                }
            }

            @Override
            protected void onError(LocaleException e) {
            }
        });
    }

    /** The room's gifts as the panel's gift pages show them. */
    private static ArrayList<GiftBean> toGiftBeans(GiftToolsResponse res) {
        Gson gson = new Gson();
        ArrayList<GiftBean> list = new ArrayList<>();
        for (GiftInfo info : res.gifts) {
            // Each GiftInfo becomes a JSON object that Gson parses into a GiftBean, so GiftBean is
            // filled through its JSON mapping. type is always 0 here. For example, id 7 and price
            // 10 give {"id":7,"type":0,"gift_price":10,...}.
            JsonObject o = new JsonObject();
            o.addProperty("id", info.getId());
            o.addProperty("type", 0);
            o.addProperty("name", info.getName());
            o.addProperty("gift_price", info.getPrice());
            o.addProperty("gift_url", info.getIcon());
            o.addProperty("effect_url", info.getEffectUrl());
            list.add(gson.fromJson(o, GiftBean.class));
        }
        return list;
    }
}
