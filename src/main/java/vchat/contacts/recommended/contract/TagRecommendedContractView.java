/*
 * View contract for recommended-user lists: it receives users, flagged as an appended page or a
 * fresh load, and it hides loading.
 */
package vchat.contacts.recommended.contract;

import java.util.ArrayList;

import vchat.common.entity.RecommendUser;
import vchat.common.mvp.ForegroundView;

public interface TagRecommendedContractView extends ForegroundView {

    void showRecommendUsers(boolean loadMore, ArrayList<RecommendUser> recommendUsers);

    void hideLoading();
}
