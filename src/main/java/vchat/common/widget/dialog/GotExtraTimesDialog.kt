/*
 * Tells the user how many extra match times they have and offers one button that runs the
 * startMatch callback and then closes the dialog. isFromDialog picks the title: either a plain
 * count, or a count shown after the configured half countdown, formatted as a duration. An
 * analytics event is logged when the dialog is built, and the action click logs a second event
 * that is also chosen by isFromDialog.
 */
package vchat.common.widget.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.kevin.core.utils.DateUtil
import vchat.common.R
import vchat.common.analytics.Analytics
import vchat.common.mvp.CenterFragmentDialog
import vchat.common.mvp.ForegroundPresenter
import vchat.common.mvp.ForegroundView
import vchat.common.video.VideoMatchManager

class GotExtraTimesDialog(times: Int, isFromDialog: Boolean, isFromMain: Boolean, startMatch: () -> Unit) :
    CenterFragmentDialog<ForegroundPresenter<ForegroundView>>() {


    private val startMatch: () -> Unit = startMatch

    /**
     * The no-argument constructor is what the fragment framework uses on recreation; startMatch is
     * gone then, so a restored dialog closes itself in onViewCreated.
     */
    constructor() : this(0, false, false, {})

    /**
     * The count shown in either title; it is 0 when the no-argument constructor is used.
     */
    private var extraTimes = times

    private var isFromDialog = isFromDialog

    init {
        Analytics.Companion.getInstance().logEvent("1035")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_got_extra_times, null)
    }

    override fun isCancelableOutside(): Boolean {
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A non-null savedInstanceState is how a recreated dialog is detected here.
        if (savedInstanceState != null) {
            dismiss()
            return
        }

        requireView().findViewById<AppCompatImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }

        // Used only by the second title; when no match config is loaded, this is null.
        val time = VideoMatchManager.getInstance().matchConfig?.halfCountDown
        if (isFromDialog) {
            requireView().findViewById<AppCompatTextView>(R.id.tv_title).text =
                getString(R.string.string_extra_times, extraTimes.toString())
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.tv_title).text =
                getString(R.string.string_after_hours_you_have, time?.let { DateUtil.formatDuration(it) }, extraTimes.toString())
        }

        // startMatch runs before dismiss, and the event it logs tells the two entry paths apart.
        requireView().findViewById<TextView>(R.id.action).setOnClickListener {
            startMatch()
            if (isFromDialog) {
                Analytics.Companion.getInstance().logEvent("1031")
            } else {
                Analytics.Companion.getInstance().logEvent("1032")
            }
            dismiss()
        }

    }

}
