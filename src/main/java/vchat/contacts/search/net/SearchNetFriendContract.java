package vchat.contacts.search.net;

import java.util.List;

import vchat.common.greendao.user.UserBase;
import vchat.common.mvp.ForegroundView;

/**
 * 联系人服务器搜索
 */

interface SearchNetFriendContract {
    interface View extends ForegroundView {
        /**
         *
         * @param status -1 请求失败 0 搜索不到，1 搜索成功
         * @param result 数据
         */
        void showSearchResult(int status,List<UserBase> result);
    }
}
