package vchat.contacts.match.contract;

import java.util.List;

import vchat.common.entity.NightHistoryListBean;
import vchat.common.entity.NightUserListBean;
import vchat.common.manager.VipManager;
import vchat.common.mvp.ForegroundView;

/**
 * The night club history: a host's guests, or the hosts a user was a guest of, seen in full by a VIP.
 */
public interface NighClubHistoryContract {

    interface View extends ForegroundView {
        void onHostHistoryLoaded(List<NightHistoryListBean.HistoryItem> list);

        void onUserHistoryLoaded(List<NightUserListBean.HistoryUser> userList);

        void onVipInfoLoaded(VipManager.VipInfo info);
    }
}
