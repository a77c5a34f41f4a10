/*
 * Shows the ringing state of a call in a dialog that outside touches do not close. It holds a
 * round avatar loaded from the URL given to show and a progress bar that the caller moves with
 * setProgress.
 */
package vchat.video.induce

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.FragmentManager
import com.kevin.core.imageloader.FaceImageView
import vchat.common.mvp.CenterFragmentDialog
import vchat.video.R

/**
 * The call to an induce match's woman rings: her avatar and how far the ringing is.
 */
class InduceCallWaitingDialog : CenterFragmentDialog<Any>() {

    override fun isCancelableOutside(): Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_induce_call_waiting, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<FaceImageView>(R.id.avatar).apply {
            asCircle()
            loadImage(arguments?.getString(AVATAR))
        }
    }

    /** From 0 to 1. */
    fun setProgress(progress: Float) {
        // Scales to whole hundredths and truncates, so 0.375 gives 37. It does nothing while the
        // dialog has no view.
        view?.findViewById<ProgressBar>(R.id.progress)?.progress = (progress * 100).toInt()
    }

    companion object {
        private const val AVATAR = "avatar"

        fun show(fm: FragmentManager, avatarUrl: String?): InduceCallWaitingDialog {
            val dialog = InduceCallWaitingDialog()
            // The URL goes into arguments so onViewCreated can load it.
            dialog.arguments = Bundle().apply { putString(AVATAR, avatarUrl) }
            dialog.showDialog(fm)
            return dialog
        }
    }
}
