/*
 * Shows the outcome of a call as one line of text in a dialog that outside touches do not close.
 * The text is the answered or busy string, filled with the nickname passed to show.
 */
package vchat.video.induce

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import vchat.common.mvp.CenterFragmentDialog
import vchat.video.R

/**
 * How the call to an induce match's woman went: she answered, or she is busy.
 */
class InduceCallResultDialog : CenterFragmentDialog<Any>() {

    override fun isCancelableOutside(): Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_induce_call_result, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing nickname shows as an empty name.
        val name = arguments?.getString(NICKNAME) ?: ""
        // Only a stored true picks the answered text; a missing flag reads as busy.
        view.findViewById<TextView>(R.id.result_text).text = getString(
            if (arguments?.getBoolean(MATCHED) == true) R.string.induce_call_answered else R.string.induce_call_busy, name)
    }

    companion object {
        private const val MATCHED = "matched"
        private const val NICKNAME = "nickname"

        /**
         * Arguments are set before showDialog so onViewCreated can read them.
         */
        fun show(fm: FragmentManager, matched: Boolean, nickname: String?): InduceCallResultDialog {
            val dialog = InduceCallResultDialog()
            dialog.arguments = Bundle().apply {
                putBoolean(MATCHED, matched)
                putString(NICKNAME, nickname)
            }
            dialog.showDialog(fm)
            return dialog
        }
    }
}
