/*
 * Shows a modal that cannot be cancelled, asking the user to accept a call price. It shows the
 * given user's avatar, their diamond balance and the price. The constructor inflates the layout
 * and caches the views. bindData must then fill the text and wire the two buttons, and each button
 * runs its callback before dismissing.
 */
package vchat.video.v2

import android.content.Context
import android.view.View
import android.widget.TextView

import com.kevin.core.app.KlCore
import com.kevin.core.imageloader.FaceImageView

import vchat.common.R
import vchat.common.greendao.user.UserBase
import vchat.common.widget.dialog.BaseDialog

class FaceVideo2CallChargeDialog(context: Context) : BaseDialog(context) {

    private var avatar: FaceImageView? = null
    private var titleView: TextView? = null
    private var contentView: TextView? = null
    private var continueButton: View? = null
    private var closeButton: View? = null

    init {
        setContentView(R.layout.dialog_videocallcharge)
        // With outside touches and cancel both turned off, the dialog normally closes only through
        // the continue or close button.
        setCanceledOnTouchOutside(false)
        setCancelable(false)

        avatar = findViewById(R.id.user_avatar)
        titleView = findViewById(R.id.dialog_title)
        contentView = findViewById(R.id.content)
        continueButton = findViewById(R.id.continue_btn)
        closeButton = findViewById(R.id.iv_close)

    }

    /**
     * Each view is nullable, so any view the layout lacks is skipped instead of crashing. The two
     * strings are format resources resolved through KlCore's context, filled with the diamond
     * count and the price.
     */
    fun bindData(user: UserBase, price: Long, diamonds: Long, onContinue: ()->Unit, onClose: () -> Unit) {
        avatar?.let {
            it.reset()
            it.setPlaceholder(R.drawable.default_avatar)
            it.loadImage(user.thumbnailAvatar)
        }
        titleView?.let {
            it.text = KlCore.getContext().getString(R.string.you_have_diamonds, diamonds)
        }
        contentView?.let {
            it.text = KlCore.getContext().getString(R.string.privat_call_charge, price)
        }
        continueButton?.let {
            it.setOnClickListener {
                // The callback runs while the dialog is still showing, and dismiss follows it.
                onContinue.invoke()
                dismiss()
            }
        }
        closeButton?.let {
            it.setOnClickListener {
                onClose.invoke()
                dismiss()
            }
        }

    }
}
