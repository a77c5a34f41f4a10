package vchat.contacts.widget.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import vchat.common.mvp.BottomFragmentDialog
import vchat.common.mvp.ForegroundPresenter
import vchat.common.mvp.ForegroundView
import vchat.contacts.R

/**
 * The gender filter of video matching: 0 both, 1 male, 2 female. A sex filter costs filterCost;
 * both costs matchCost, or nothing while free matches are left or for a VIP.
 */
class FilterMatchdialog(
    private val isVip: Boolean,
    private val hasFreeCount: Boolean,
    private val matchCost: Int,
    private val filterCost: Int,
    private var filterSex: Int,
    private val onSexSelected: (Int) -> Unit,
    private val onStart: () -> Unit
) : BottomFragmentDialog<ForegroundPresenter<ForegroundView>>() {

    /**
     * The no-argument constructor is what the fragment framework uses on recreation; the callbacks
     * are gone then, so a restored dialog closes itself in onViewCreated.
     */
    constructor() : this(false, false, 0, 0, 0, {}, {})

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.filter_match_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (savedInstanceState != null) {
            dismiss()
            return
        }
        val options = listOf<TextView>(view.findViewById(R.id.unlimited), view.findViewById(R.id.tv_male), view.findViewById(R.id.female))
        options.forEachIndexed { sex, option ->
            option.setOnClickListener {
                filterSex = sex
                select(view, options)
            }
        }
        view.findViewById<View>(R.id.arrow).setOnClickListener { dismiss() }
        view.findViewById<View>(R.id.cl_action).setOnClickListener {
            onSexSelected(filterSex)
            dismiss()
            onStart.invoke()
        }
        select(view, options)
    }

    private fun select(view: View, options: List<TextView>) {
        options.forEachIndexed { sex, option -> option.isSelected = sex == filterSex }
        val free = filterSex == 0 && (isVip || hasFreeCount)
        view.findViewById<View>(R.id.tv_go).visibility = if (free) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.cl_match).visibility = if (free) View.GONE else View.VISIBLE
        view.findViewById<TextView>(R.id.price_match).text = (if (filterSex == 0) matchCost else filterCost).toString()
    }
}
