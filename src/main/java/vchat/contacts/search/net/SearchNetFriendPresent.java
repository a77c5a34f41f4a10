/*
 * Looks up one user on the server by a search string and reports the outcome to the view as a
 * status code plus a result list. searchUser runs the request through exec, which calls
 * doInBackground for the HTTP call and then onSuccess or onError. Both callbacks reuse the single
 * searchResults list, which holds at most the one user found.
 */
package vchat.contacts.search.net;

import com.kevin.core.http.net.RestClient;
import com.kevin.core.http.net.RestClientBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import vchat.common.greendao.user.User;
import vchat.common.greendao.user.UserBase;
import vchat.common.mvp.ExecPresenter;
import vchat.common.mvp.LocaleException;
import vchat.common.provider.ProviderFactory;
import vchat.common.util.ParamsUtils;
import vchat.contacts.search.base.SearchBasePresent;

/**
 * 联系人服务器搜索
 */
public class SearchNetFriendPresent extends SearchBasePresent<SearchNetFriendContract.View> {

    private List<UserBase> searchResults = new ArrayList<>();

    public SearchNetFriendPresent(){
        ProviderFactory.getInstance().getCurrentUserId();

    }

    public void reset(){
    }

    /**
     * Status codes sent to the view are 1 with a one-item list when a user is found, 0 with null
     * when none is found, and -1 with null for other failures.
     */
    public void searchUser(final String keyword){
        exec(new ExecPresenter.Exec<User>() {
            @Override
            public void onError(LocaleException e) {
                // 2012：未找到用户
                if (e.getCode()==2012){
                    view.showSearchResult(0,null);
                }else{
                    view.showSearchResult(-1,null);
                    super.onError(e);
                }
            }

            @Override
            public User doInBackground() {
                Map<String, Object> params = new WeakHashMap<>();
                params.put("find_str", keyword);
                RestClientBuilder builder = RestClient.builder();
                builder.url("/xchat/user/userApi/FindUser");
                ParamsUtils.addCommonParams(params);
                builder.params(params);
                User userBase = builder.build(User.class).execute();
                return userBase;
            }

            @Override
            public void onSuccess(User userBase) {
                // A user id of 0 or below in a successful reply is treated as not found, so id 0
                // gives showSearchResult(0, null).
                if (userBase.getUserId()>0){
                    searchResults.clear();
                    searchResults.add(userBase);
                    view.showSearchResult(1,searchResults);
                }else {
                    view.showSearchResult(0,null);
                }
            }
        });
    }

}
