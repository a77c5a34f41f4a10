/*
 * A click opens the preview screen with the face image as url and the head image as Thumbnail;
 * that screen uses the thumbnail when url is null or empty.
 */
package vchat.contacts.magicface.history

import android.view.View
import com.alibaba.android.arouter.launcher.ARouter

/**
 * Opens the magic face full size.
 */
class MagicFaceItemClickListener(private val item: MagicFaceHistoryContract.MagicFace) : View.OnClickListener {
    override fun onClick(v: View) {
        ARouter.getInstance().build("/contacts/headerpreview")
            .withString("url", item.faceImage)
            .withString("Thumbnail", item.headImage)
            .navigation(v.context)
    }
}
