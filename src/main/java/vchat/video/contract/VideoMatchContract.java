/*
 * Declares what the video match screen shows; its presenter pushes matching states, the match
 * config, VIP info, past matches and this user's camera preview view to it.
 */
package vchat.video.contract;

import java.util.List;

import vchat.common.entity.UserListBean;
import vchat.common.entity.matchvideo.MatchConfig;
import vchat.common.manager.VipManager;
import vchat.common.mvp.ForegroundPresenter;
import vchat.common.mvp.ForegroundView;

public interface VideoMatchContract {
    interface View extends ForegroundView {
        void hideMatching();

        void onBindLocaleView(android.view.View view);

        void onError();

        void showMatchConfig(MatchConfig matchConfig);

        /**
         * Shown when starting a match fails for too few diamonds.
         */
        void showMatchLimit();

        void showMatchUsers(List<UserListBean.MatchUser> list);

        void showMatching();

        void showNoUsers();

        void showVipInfo(VipManager.VipInfo vipInfo);

        void onSuccess();
    }

    abstract class Presenter extends ForegroundPresenter<View> {
    }
}
