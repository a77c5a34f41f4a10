package vchat.contacts.magicface.history

import com.google.gson.annotations.SerializedName
import vchat.common.mvp.ForegroundPresenter

interface MagicFaceHistoryContract {

    /**
     * A magic face made before: the face picture and the head it was put on.
     */
    data class MagicFace(
        @SerializedName("face_image") val faceImage: String?,
        @SerializedName("head_image") val headImage: String?
    )

    abstract class Presenter : ForegroundPresenter<MagicFaceHistoryContractView>() {
        abstract fun refresh()
        abstract fun loadMore()
    }
}
