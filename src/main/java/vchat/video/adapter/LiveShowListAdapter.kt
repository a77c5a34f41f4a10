/*
 * Binds live-room entries into list rows that show the host's avatar, name, age, sex, country flag
 * and price. It plays a live preview only in the row whose adapter position equals playPosition,
 * and only while playEnabled is set. Playback state lives in companion fields, so every adapter
 * instance shares one video view. convert either moves that view into the active row's card
 * through initOrUpdateVideoView or drives it in place. A blur callback marks the user blurred and
 * rebinds the row, so the next bind pauses and shows a cover instead; reset releases the player
 * and clears the shared state, while stopPlayback only stops it and disables play.
 */
package vchat.video.adapter

import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kevin.core.imageloader.FaceImageView
import com.kevin.core.imageloader.OnImageLoadedListener
import com.kevin.core.utils.DensityUtil
import com.kevin.core.utils.LogUtil
import vchat.common.entity.LiveRoomInfo
import vchat.common.entity.LiveShowUser
import vchat.common.widget.LiveFaceVideoView
import vchat.common.widget.QttVideoView
import vchat.video.R

class LiveShowListAdapter : BaseQuickAdapter<LiveRoomInfo, BaseViewHolder>(R.layout.item_live_show_list) {

    companion object {
        /**
         * Must be true, together with a matching playPosition, for convert to show video;
         * stopPlayback and reset clear it.
         */
        internal var playEnabled: Boolean = false
        /**
         * Adapter position of the row allowed to play; defaults to 0, the first row.
         */
        internal var playPosition: Int = 0
        // A single video view shared by all items, moved into the item that is playing
        private var sharedVideoView: LiveFaceVideoView? = null

        fun getPlayPosition(): Int {
            return playPosition
        }

        fun getSharedVideoView(): LiveFaceVideoView? {
            return sharedVideoView
        }

        fun setPlayPosition(position: Int) {
            playPosition = position
        }

        fun setPlayEnabled(enabled: Boolean) {
            playEnabled = enabled
        }

        fun setSharedVideoView(videoView: LiveFaceVideoView?) {
            sharedVideoView = videoView
        }

        /**
         * The player is released before the reference is dropped, since after
         * setSharedVideoView(null) nothing here can reach it to release; the next bind that plays
         * creates a fresh view.
         */
        fun reset() {
            setPlayEnabled(false)
            setPlayPosition(0)
            sharedVideoView?.releasePlayer()
            setSharedVideoView(null)
        }

    }

    /**
     * Lazily creates the shared view at 60x90 dp, detaches it from whichever card held it, and
     * inserts it at index 0 so it sits beneath the card's other children. It then pauses behind a
     * blur cover for a blurred user, or loads the URL if it differs from the current one and
     * otherwise resumes.
     */
    private fun initOrUpdateVideoView(frameLayoutVideo: CardView?, videoUrl: String, user: LiveShowUser, curPos: Int) {

        if (sharedVideoView == null) {
            sharedVideoView = LiveFaceVideoView(mContext)
            val params = FrameLayout.LayoutParams(DensityUtil.dip2px(mContext, 60F), DensityUtil.dip2px(mContext, 90F))
            sharedVideoView!!.layoutParams = params
        }

        val currentView = sharedVideoView
        currentView?.let {
            // A view can have only one parent, so it must leave the previous row's card before
            // addView, or Android throws IllegalStateException. The cast means the view may only
            // ever be placed in CardView containers.
            if (it.parent != null) {
                val pView = it.parent as CardView
                pView.removeView(it)
            }
            frameLayoutVideo?.addView(it, 0)
            if (user.isBlur) {
                it.pausePlay()
                it.showBlurCover(user.thumbnailAvatar)
                LogUtil.debug("kevin_liveshow", "blur")
            } else {
                it.hideBlurCover()
                val oriUrl = it.playUrl
                // For example, if stream A is playing and A is bound again, play resumes without
                // reconnecting; binding B, or a view with no URL yet, starts B.
                if (TextUtils.isEmpty(oriUrl) || it.playUrl != videoUrl) {
                    it.setNewUrl(videoUrl)
                } else {
                    it.resumePlay()
                }

                // curPos is captured at bind time, so the rebind targets the position the row had
                // then.
                it.setListener(object : LiveFaceVideoView.ILiveFaceVideoActon {
                    override fun onBlur() {
                        user.isBlur = true
                        notifyItemChanged(curPos)
                    }
                })
            }

        }

    }

    /**
     * Walks the children from last to first and reports whether any is a QttVideoView; it returns
     * false for a null card or one with no children.
     */
    private fun hasVideoChild(frameLayoutVideo: CardView?): Boolean {
        if (frameLayoutVideo != null) {
            for (i in frameLayoutVideo.childCount downTo 1) {
                if (frameLayoutVideo.getChildAt(i - 1) is QttVideoView) {
                    return true
                }
            }
        }
        return false
    }

    override fun convert(helper: BaseViewHolder?, item: LiveRoomInfo?) {

        val backGroundAvatar: FaceImageView? = helper?.getView(R.id.bg_image)
        val userAvatar: FaceImageView? = helper?.getView(R.id.user_avatar)
        val userName: AppCompatTextView? = helper?.getView(R.id.user_name)
        val attrLayout: LinearLayout? = helper?.getView(R.id.user_attr_layout)
        val sexIcon: AppCompatImageView? = helper?.getView(R.id.user_sex_icon)
        val ageTv: AppCompatTextView? = helper?.getView(R.id.user_age)
        val countryView: FaceImageView? = helper?.getView(R.id.country_view)
        val frameLayoutVideo: CardView? = helper?.getView(R.id.cardview_view)
        val tvPrice: AppCompatTextView? = helper?.getView(R.id.video_cost)
        val tvCallState: AppCompatTextView? = helper?.getView(R.id.in_call_status)
        val tvFree: AppCompatTextView? = helper?.getView(R.id.free_status)

        // Clicks on these four views go to the adapter's child click listener rather than being
        // handled here.
        helper?.addOnClickListener(R.id.cardview_view, R.id.enter_liveshow, R.id.bg_image, R.id.avatar_layout)

        item?.let {

            it.creator?.let { user ->
                backGroundAvatar?.let { image ->
                    image.setOnImageLoadedListener(object : OnImageLoadedListener {
                        // The loading indicator is shown if the background image fails and hidden
                        // once it loads.
                        override fun onImageLoadFailed(error: Throwable) {
                            helper?.getView<AppCompatImageView>(R.id.iv_loading)?.visibility = View.VISIBLE
                        }

                        override fun onImageLoaded(width: Int, height: Int) {
                            helper?.getView<AppCompatImageView>(R.id.iv_loading)?.visibility = View.GONE
                        }
                    })
                    image.setCornerRadius(DensityUtil.dip2px(mContext, 12f))
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP)
                    image.loadImage(user.avatar)
                }

                userAvatar?.let { image ->
                    image.asCircle()
                    image.setPlaceholder(R.drawable.default_avatar)
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP)
                    image.loadImage(user.avatar)
                }

                userName?.text = user.nickname

                val age = user.age
                // Null and zero both render as "0"; an age of 25 shows "25".
                ageTv?.text = if (age != null && age != 0) {
                    age.toString()
                } else {
                    "0"
                }
                
                // Only 1 gets the male style; any other value falls to the female style.
                when (user.sex) {
                    1 -> {
                        attrLayout?.setBackgroundResource(R.drawable.recommend_user_attr_male_bg)
                        sexIcon?.setImageResource(R.mipmap.ic_male)
                    }
                    else -> {
                        attrLayout?.setBackgroundResource(R.drawable.recommend_user_attr_female_bg)
                        sexIcon?.setImageResource(R.mipmap.ic_female)
                    }
                }

                countryView?.loadImage(user.flag)
                tvPrice?.text = it.price.toString()

                val hasChild = hasVideoChild(frameLayoutVideo)

                // There are three exclusive states: a busy room shows the in-call label, a
                // non-playing row shows the free label, and the playing row shows the video card.
                if (it.isBusy) {
                    frameLayoutVideo?.visibility = View.GONE
                    tvFree?.visibility = View.GONE
                    tvCallState?.visibility = View.VISIBLE
                } else {

                    // For example, with playPosition 3, the row at position 2 hides its card and
                    // shows the free label even when play is enabled.
                    if (!playEnabled || helper == null || playPosition != helper.adapterPosition) {
                        frameLayoutVideo?.visibility = View.GONE
                        tvCallState?.visibility = View.GONE
                        tvFree?.visibility = View.VISIBLE
                    } else {
                        frameLayoutVideo?.visibility = View.VISIBLE
                        tvCallState?.visibility = View.GONE
                        tvFree?.visibility = View.GONE
                        // Without a video child, the shared view is moved into this card;
                        // otherwise it is driven in place with the same blur, URL and listener
                        // steps that initOrUpdateVideoView uses.
                        if (!hasChild) {
                            initOrUpdateVideoView(frameLayoutVideo, it.videoStreamUrl, user, helper.adapterPosition)
                        } else {
                            if (user.isBlur) {
                                sharedVideoView?.pausePlay()
                                sharedVideoView?.showBlurCover(user.thumbnailAvatar)
                                LogUtil.debug("kevin_liveshow", "blur")
                            } else {
                                sharedVideoView?.hideBlurCover()
                                if (sharedVideoView?.playUrl == it.videoStreamUrl) {
                                    sharedVideoView?.resumePlay()
                                } else {
                                    sharedVideoView?.setNewUrl(it.videoStreamUrl)

                                }
                                sharedVideoView?.setListener(object : LiveFaceVideoView.ILiveFaceVideoActon {
                                    override fun onBlur() {
                                        user.isBlur = true
                                        // Reads adapterPosition when the blur fires, not at bind
                                        // time.
                                        notifyItemChanged(helper.adapterPosition)
                                    }
                                })
                            }
                        }

                    }
                }

            }
        }

    }

    fun resume() {}

    /**
     * Unlike reset, this keeps the shared view, so a later bind with play enabled reuses it rather
     * than creating a new one.
     */
    fun stopPlayback() {
        setPlayEnabled(false)
        if (sharedVideoView != null) {
            sharedVideoView?.stopPlay()
        }
    }
}
