package vchat.common.manager;

import vchat.common.mvp.IExec;
import vchat.common.mvp.LocaleException;
import vchat.common.mvp.RxTools2Kt;

/**
 * The diamonds the user pays messages and calls with.
 */
public class MessageDiamondManager {

    /** Asks the server again for the user's VIP state and diamond balance (VipManager keeps the answer). */
    public static void refresh() {
        RxTools2Kt.exec(new IExec<VipManager.VipInfo>() {
            @Override
            public VipManager.VipInfo doInBackground() throws Exception {
                return VipManager.getInstance().getVipInfo();
            }

            @Override
            public void onSuccess(VipManager.VipInfo result) {
            }

            @Override
            public void onError(LocaleException e) {
            }
        });
    }
}
