/*
 * Shows a centered VIP promotion dialog with an auto-advancing two-page carousel and a pulsing
 * subscribe panel. The isVip flag passed by the caller chooses between a go button, which calls
 * MatchListener.onConfirm, and the subscribe panel, which opens the VIP center page, and both
 * dismiss the dialog. onViewCreated builds the pager adapter, the dot indicators and the page
 * listener, starts the pulse animation and then asks the presenter to start its timer. onTick
 * moves the pager one page forward each time it is called. Every view lookup goes through
 * getCachedView, whose cache is emptied in onDestroyView after the animator is cancelled.
 */
package vchat.common.widget.dialog

import android.animation.ValueAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems
import com.ogaclejapan.smarttablayout.utils.v4.FragmentStatePagerItemAdapter
import java.util.HashMap
import vchat.common.R
import vchat.common.manager.LocalH5Provider
import vchat.common.mvp.CenterFragmentDialog
import vchat.common.presenter.VipMatchPresenter
import vchat.common.presenter.VipMatchViewContract
import vchat.common.widget.main.VipMatchFragment
import vchat.common.widget.rtlviewpager.RtlViewPager

class VipMatchDialog() : CenterFragmentDialog<VipMatchPresenter>(),
    VipMatchViewContract.View {
    /**
     * Null when the no-arg constructor is used; neither visibility branch then runs, and the
     * layout defaults stay.
     */
    private var isVip: Boolean? = null
    private var listener: MatchListener? = null
    private var pagerAdapter: FragmentStatePagerItemAdapter? = null
    private var pagerItemsCreator: FragmentPagerItems.Creator? = null
    /**
     * Created on first lookup and maps a view id to the view found for it.
     */
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Kept so onDestroyView can cancel the pulse animation.
     */
    private var pulseAnimator: ValueAnimator? = null

    interface MatchListener {

        fun onConfirm()

    }

    constructor(isVip: Boolean, listener: MatchListener?) : this() {
        this.isVip = isVip
        this.listener = listener
    }

    override fun onTick() {
        val viewPager = getCachedView(R.id.view_pager) as RtlViewPager
        viewPager.currentItem = getNextPosition()
    }

    /**
     * Returns the page after the current one, wrapping to 0 past the end: with 2 pages, 0 gives 1
     * and 1 gives 0. Before an adapter exists it returns 0.
     */
    private fun getNextPosition(): Int {
        pagerAdapter?.run {
            val count = count
            val currentItem: Int =
                (getCachedView(R.id.view_pager) as RtlViewPager).currentItem + 1
            return if (currentItem < count) currentItem else 0
        }
        return 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.vip_match_dialog, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // getView() is already set inside onViewCreated, so cached lookups work from here on.
        val ivClose: ImageView? = getCachedView(R.id.iv_close) as AppCompatImageView?
        ivClose?.setOnClickListener { dismiss() }
        (getCachedView(R.id.cl_subscribe_vip) as ConstraintLayout).setOnClickListener {
            LocalH5Provider.getInstance()
                .openVipCenter(context, getString(R.string.vip_center), "?from=23")
            dismiss()
        }
        // A null isVip leaves both tv_go and cl_subscribe_vip as the layout defines them.
        isVip?.let {
            if (it) {
                (getCachedView(R.id.tv_go) as AppCompatTextView).visibility = View.VISIBLE
                (getCachedView(R.id.cl_subscribe_vip) as ConstraintLayout).visibility = View.GONE
            } else {
                (getCachedView(R.id.tv_go) as AppCompatTextView).visibility = View.GONE
                (getCachedView(R.id.cl_subscribe_vip) as ConstraintLayout).visibility = View.VISIBLE
            }
        }
        // Two pages, each a VipMatchFragment that gets a tips string and an image id through its
        // arguments; page titles are empty.
        pagerItemsCreator = FragmentPagerItems.with(context)
        val bundle = Bundle()
        bundle.putString("tips", getString(R.string.date_for_free_with_random))
        bundle.putInt("img_id", R.mipmap.ic_vip_video_match)
        pagerItemsCreator?.add("", VipMatchFragment::class.java, bundle)

        val bundle2 = Bundle()
        bundle2.putString("tips", getString(R.string.check_video_date_history_and))
        bundle2.putInt("img_id", R.mipmap.ic_vip_match_message)
        pagerItemsCreator?.add("", VipMatchFragment::class.java, bundle2)

        // The child fragment manager makes the pages children of this dialog fragment.
        pagerAdapter = FragmentStatePagerItemAdapter(childFragmentManager, pagerItemsCreator?.create())
        val viewPager = getCachedView(R.id.view_pager) as RtlViewPager?
        viewPager?.adapter = pagerAdapter
        createDotIndicators()     // 创建dot指示器
        setupListeners()    // 设置监听
        val animator = ValueAnimator.ofFloat(1.0f, 0.8f)
        // Each frame applies the animated value as both scaleX and scaleY of the subscribe panel,
        // shrinking it from 1.0 toward 0.8.
        animator.addUpdateListener { valueAnimator: ValueAnimator ->
            valueAnimator.duration = 300
            valueAnimator.repeatCount = ValueAnimator.INFINITE
            animator.repeatMode = ValueAnimator.REVERSE
            if (valueAnimator.animatedValue is Float && getCachedView(R.id.cl_subscribe_vip) != null) {
                (getCachedView(R.id.cl_subscribe_vip) as ConstraintLayout).scaleX =
                    valueAnimator.animatedValue as Float
                (getCachedView(R.id.cl_subscribe_vip) as ConstraintLayout).scaleY =
                    valueAnimator.animatedValue as Float
            }
        }
        animator.start()
        pulseAnimator = animator
        // Started last, after the adapter is set, so getNextPosition counts the real pages on each
        // tick.
        presenter.startTimer()

    }

    /**
     * Adds one 16 by 10 pixel unselected dot with 2-pixel side margins for each page to ll_dot,
     * then marks the first dot as selected; with fewer than two pages no dots are added.
     */
    private fun createDotIndicators() {
        pagerAdapter?.run {
            val count = count
            if (count < 2) return
            for (i in 0 until count) {
                val img = context?.run { AppCompatImageView(this) }
                img?.setImageResource(R.drawable.room_dot_unselected)
                val dotParams = LinearLayout.LayoutParams(16, 10)
                dotParams.leftMargin = 2
                dotParams.rightMargin = 2
                (getCachedView(R.id.ll_dot) as LinearLayout).addView(img, dotParams)
            }
            ((getCachedView(R.id.ll_dot) as LinearLayout).getChildAt(0) as AppCompatImageView)
                .setImageResource(R.drawable.room_dot_selected)
        }
    }

    private fun setupListeners() {
        (getCachedView(R.id.view_pager) as RtlViewPager).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                // Matches createDotIndicators, which adds no dots for a single page; otherwise
                // only the dot at the selected position gets the selected drawable.
                if ((getCachedView(R.id.ll_dot) as LinearLayout).childCount < 2) return
                val childCount = (getCachedView(R.id.ll_dot) as LinearLayout).childCount
                for (i in 0 until childCount) {
                    if (i == position) {
                        ((getCachedView(R.id.ll_dot) as LinearLayout).getChildAt(i) as AppCompatImageView)
                            .setImageResource(R.drawable.room_dot_selected)
                    } else {
                        ((getCachedView(R.id.ll_dot) as LinearLayout).getChildAt(i) as AppCompatImageView)
                            .setImageResource(R.drawable.room_dot_unselected)
                    }
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageScrollStateChanged(state: Int) {}
        })
        (getCachedView(R.id.tv_go) as AppCompatTextView).setOnClickListener {
            listener?.onConfirm()
            dismiss()
        }
    }

    override fun createPresenter(): VipMatchPresenter {
        return VipMatchPresenter()
    }

    /**
     * Called after the view is destroyed, so a recreated view gets fresh lookups instead of views
     * from the old layout.
     */
    fun clearViewCache() {
        viewCache?.clear()
    }

    // Looks up views of the fragment's root by id and keeps them for later calls.
    override fun getCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // A stored null counts as a miss, so an id that was not found is searched for again on the
        // next call.
        var cached = viewCache!![id]
        if (cached == null) {
            // Before the view exists or after it is destroyed, this returns null and caches
            // nothing.
            val root = getView() ?: return null
            cached = root.findViewById(id)
            viewCache!![id] = cached
        }
        return cached
    }

    override fun onDestroyView() {
        // The pulse is cancelled before the view is torn down, and the cache is cleared
        // afterwards.
        pulseAnimator?.cancel()
        pulseAnimator = null
        super.onDestroyView()
        clearViewCache()
    }
}
