package vchat.account.login.contract;

import kotlin.Pair;
import vchat.common.entity.response.UploadImageResponse;
import vchat.common.mvp.ForegroundView;

/**
 * The screens that fill in the user's profile; each answers only the callbacks it needs.
 */
public interface PersonalFillContract {

    interface View extends ForegroundView {
        /** The sign-up information was accepted. */
        default void finishPage() {
        }

        /** The answer to a gender check of a photo. */
        default void onImageUploaded(UploadImageResponse response) {
        }

        /** The gender check failed before an answer: the camera can be used again. */
        default void showCameraPreview() {
        }

        /** An avatar was uploaded: first the server path, second the url. */
        default void onAvatarUploaded(Pair<String, String> avatar) {
        }

        default void onUploadStart() {
        }

        default void onUploadFinish() {
        }

        /** The profile change was saved on the server. */
        default void onInfoSaved() {
        }

        default void onRequestFailed() {
        }
    }
}
