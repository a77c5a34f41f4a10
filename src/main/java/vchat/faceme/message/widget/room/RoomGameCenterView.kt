/*
 * setBanners replaces the row's content in one fragment transaction. The old fragments and slots
 * go, then each banner gets a new 64dp slot with a generated id and a RoomGameCenterFragment that
 * holds the banner as its gameInfo argument.
 */
package vchat.faceme.message.widget.room

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.FragmentManager
import vchat.common.entity.VoiceRoomBannerInfo
import vchat.faceme.message.view.fragment.RoomGameCenterFragment

/**
 * The room's game and offer banners in a row, one RoomGameCenterFragment each; hidden while there are none.
 */
class RoomGameCenterView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    init {
        orientation = HORIZONTAL
        visibility = View.GONE
    }

    fun setBanners(fm: FragmentManager, banners: List<VoiceRoomBannerInfo.VoiceRoomGameInfo>) {
        val transaction = fm.beginTransaction()
        for (i in 0 until childCount) {
            // The fragments are found by the old slots' ids, so this runs before removeAllViews
            // drops those slots.
            fm.findFragmentById(getChildAt(i).id)?.let { transaction.remove(it) }
        }
        removeAllViews()
        val size = (64 * resources.displayMetrics.density).toInt()
        for (banner in banners) {
            val slot = FrameLayout(context).apply { id = View.generateViewId() }
            addView(slot, LayoutParams(size, size))
            transaction.add(slot.id, RoomGameCenterFragment().apply {
                arguments = Bundle().apply { putSerializable("gameInfo", banner) }
            })
        }
        // Allows a commit after the host's state is saved, at the cost of that change being lost
        // if the state is restored.
        transaction.commitAllowingStateLoss()
        visibility = if (banners.isEmpty()) View.GONE else View.VISIBLE
    }
}
