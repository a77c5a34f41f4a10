package vchat.common.call;

import vchat.common.greendao.im.ImCallMessageBean;
import vchat.common.mvp.ForegroundPresenter;
import vchat.common.mvp.ForegroundView;

public interface CallContract {

    interface View extends ForegroundView {
        /** The call needs diamonds, VIP or friendship the caller does not have. */
        void showChargeDialog(ImCallMessageBean.CallType callType);

        /** The balance does not cover the paid live room. */
        void showRechargeDialog(long balance);

        /** The live room could not be joined; the server's message has been shown already. */
        default void showJoinLiveError() {
        }

        /** The user is in a live room already; the server's message has been shown already. */
        default void showAlreadyInRoom() {
        }
    }

    abstract class Presenter extends ForegroundPresenter<View> {
    }
}
