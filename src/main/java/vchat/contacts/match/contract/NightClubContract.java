package vchat.contacts.match.contract;

import vchat.common.entity.NightClubConfig;
import vchat.common.entity.ProductInfo;
import vchat.common.greendao.user.User;
import vchat.common.manager.VipManager;
import vchat.common.mvp.ForegroundView;

/**
 * The night club: its config, the product that speeds matching up, matching with a host, and the user's VIP
 * state. A screen overrides what it shows.
 */
public interface NightClubContract {

    interface View extends ForegroundView {
        /** null: the config could not be had. */
        default void onNightClubConfig(NightClubConfig config) {
        }

        /** The night club is closed now. */
        default void onNightClubClosed() {
        }

        /** The product that speeds matching up. */
        default void onProductInfo(ProductInfo info) {
        }

        /** partner: the host matched, null while waiting for one. */
        default void onMatchStarted(User partner) {
        }

        default void onCancelMatchSuccess() {
        }

        default void onMatchFailed(String message) {
        }

        /** The host asked for did not answer in time. */
        default void onMatchTimeout() {
        }

        default void onVipInfoLoaded(VipManager.VipInfo info) {
        }
    }
}
