/*
 * Declares the callbacks a face-video screen's view must offer: loading state, charge info,
 * errors, messages, turning video on or off, and a failed face check.
 */
package vchat.video.contract;

import vchat.common.entity.ChargeInfo;
import vchat.common.mvp.ForegroundView;

public interface FaceVideoContract {
    interface View extends ForegroundView {
        void showLoading();

        void showChargeInfo(ChargeInfo chargeInfo);

        void showErrorMessage(String errorMessage);

        void setVideoEnabled(boolean enabled);

        void showMessage(String message);

        void dismissLoading();

        void onFaceCheckFailed();
    }
}
