/*
 * Shows a centered, non-full-screen summary after a video match ends: the partner's avatar, name
 * and level, the call duration, an optional charge line and a valid or invalid match status. The
 * match counters are copied from the VideoMatchManager singleton in the initializer, so the dialog
 * reports the values present when it was constructed, not when it is shown. onViewCreated fills
 * the views once from those fields and from the matchInfo passed in. It looks most views up
 * through getCachedView, whose map is emptied in onDestroyView.
 */
package vchat.common.widget.dialog

import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.kevin.core.imageloader.FaceImageView
import vchat.common.R
import vchat.common.analytics.Analytics
import vchat.common.entity.matchvideo.MatchInfo
import vchat.common.manager.LocalH5Provider
import vchat.common.mvp.CenterFragmentDialog
import vchat.common.mvp.ForegroundPresenter
import vchat.common.mvp.ForegroundView
import vchat.common.util.TimeUtil
import vchat.common.video.VideoMatchManager
import vchat.common.widget.main.MyLevelView

class McnMatchEndDialog(private var matchInfo: MatchInfo?, isValidMatch: Boolean?) : CenterFragmentDialog<ForegroundPresenter<ForegroundView>>() {

    /**
     * Snapshot of the manager's charge state; the cost line is made visible only when this is
     * true.
     */
    private var showCost = false
    private var matchCost = 0
    private var matchCount = 0
    private var matchDuration: Long = 0
    /**
     * Stays false when the constructor gets null, so a dialog built without a verdict shows the
     * invalid status.
     */
    private var validMatch = false

    /**
     * The no-argument constructor is what the fragment framework uses on recreation; the match is
     * gone then, so a restored dialog closes itself in onViewCreated.
     */
    constructor() : this(null, null)

    /**
     * Runs for both constructors, so a dialog rebuilt by the framework also logs an analytics
     * event before it dismisses itself.
     */
    init {
        showCost = VideoMatchManager.getInstance().hasCharged
        matchCost = VideoMatchManager.getInstance().totalCharged
        matchCount = VideoMatchManager.getInstance().freeMatchCount
        matchDuration = VideoMatchManager.getInstance().callDuration
        if (isValidMatch != null) {
            validMatch = isValidMatch
        }
        // A free match count of 0 or 1 logs one event, and 2 or more logs the other; for example,
        // a count of 3 takes the else branch.
        if (matchCount <= 1) {
            Analytics.getInstance().logEvent("135")
        } else {
            Analytics.getInstance().logEvent("134")
        }
    }

    override fun isFullScreen(): Boolean {
        return false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.mcn_match_end_dialog, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A non-null state bundle means the dialog was restored rather than freshly shown; the
        // match data was not saved, so it closes before binding any view.
        if (savedInstanceState != null) {
            dismiss()
            return
        }
        val avatar = view.findViewById<FaceImageView>(R.id.face_image_view)
        val name = view.findViewById<AppCompatTextView>(R.id.name)
        val time = view.findViewById<AppCompatTextView>(R.id.time)
        val costValue = view.findViewById<AppCompatTextView>(R.id.cost_value)
        val myLevelView = view.findViewById<MyLevelView>(R.id.my_level_view)
        // Setting flags replaces the paint's existing flags with underline only, so anti-aliasing
        // is switched back on in the next step.
        getCachedView(R.id.to_view_more)?.apply {
            (this as AppCompatTextView).paint?.flags = Paint.UNDERLINE_TEXT_FLAG
            (this as AppCompatTextView).paint?.isAntiAlias = true
            setOnClickListener {
                // The empty string and "0" are passed through as given, and the page opens in the
                // dialog's current context.
                LocalH5Provider.getInstance().openViewMore(this@McnMatchEndDialog.context, "", "0")
            }
        }

        view.findViewById<View>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        // When context is null the icon and colour are skipped, but the status text is still set
        // because getString is called outside the let block.
        if (validMatch) {
            context?.let {
                val drawable = ContextCompat.getDrawable(it, R.mipmap.ic_match_smile)
                (getCachedView(R.id.tv_status) as AppCompatTextView?)?.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
                (getCachedView(R.id.tv_status) as AppCompatTextView?)?.setTextColor(ContextCompat.getColor(it, R.color.common_color_00D471))
            }
            (getCachedView(R.id.tv_status) as AppCompatTextView?)?.text = getString(R.string.valid_match_string)
        } else {
            context?.let {
                val drawable = ContextCompat.getDrawable(it, R.mipmap.ic_match_cry)
                (getCachedView(R.id.tv_status) as AppCompatTextView?)?.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
                (getCachedView(R.id.tv_status) as AppCompatTextView?)?.setTextColor(ContextCompat.getColor(it, R.color.common_color_cccccc))
            }
            (getCachedView(R.id.tv_status) as AppCompatTextView?)?.text = getString(R.string.unvalid_match_string)
        }

        // With no matchInfo, the avatar, name, duration and cost keep whatever the layout defines.
        matchInfo?.let {
            myLevelView.setMeLevel(it.userBase.level)
            // Reset before loading so a reused image view does not keep a previous image.
            avatar.reset()
            avatar.loadImage(it.userBase.avatar)
            name.text = it.userBase.nickname
            time.text = getString(R.string.duration_time, TimeUtil.formatDuration(matchDuration))
            // When no charge was made, the cost view keeps its layout visibility rather than being
            // hidden here.
            if (showCost) {
                costValue.visibility = View.VISIBLE
                costValue.text = getString(R.string.cost_value, "" + matchCost.toString())
            }
        }
    }

    /**
     * Filled lazily by getCachedView and cleared in onDestroyView, so views from a destroyed
     * hierarchy are not returned after the view is recreated.
     */
    private var viewCache: HashMap<Int, View>? = null

    fun clearViewCache() {
        viewCache?.clear();
    }

    // Looks up views of the fragment's root by id and keeps them until the view is destroyed.
    override fun getCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            // Before onCreateView, or after the view is gone, there is no root, so the lookup
            // returns null without caching anything.
            val root = this.view ?: return null
            view = root.findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
