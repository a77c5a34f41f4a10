package vchat.contacts.recommended.contract;

import vchat.common.mvp.ForegroundView;

/**
 * 推荐分组数据接口
 */

public interface RcmdContractView extends ForegroundView {
    /**
     * 显示推荐分组表数据
     * @param recommendedNames
     */
    void showRecommendedNames(String[] recommendedNames);
}
