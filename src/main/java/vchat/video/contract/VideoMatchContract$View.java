package vchat.video.contract;

import android.view.View;

import java.util.List;

import vchat.common.entity.UserListBean;
import vchat.common.entity.matchvideo.MatchConfig;
import vchat.common.manager.VipManager;
import vchat.common.mvp.ForegroundView;

/**
 * Screen operations for video matching. Showing and hiding the matching state are separate calls,
 * and the no-users, limit and error outcomes each have their own callback.
 */
public interface VideoMatchContract$View extends ForegroundView {
    void hideMatching();

    void onBindLocaleView(View view);

    void onError();

    void showMatchConfig(MatchConfig matchConfig);

    void showMatchLimit();

    void showMatchUsers(List<UserListBean.MatchUser> list);

    void showMatching();

    void showNoUsers();

    void showVipInfo(VipManager.VipInfo vipInfo);

    void onSuccess();
}
