/*
 * Shows a given list of coin items in a bottom dialog, reusing the club screen's layout and
 * adapter; the arrow closes it, and show only hands the manager to showDialog.
 */
package vchat.video.live

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.innotech.deercommon.ui.EmptyView
import vchat.common.mvp.BottomFragmentDialog
import vchat.common.mvp.ForegroundPresenter
import vchat.common.mvp.ForegroundView
import vchat.video.R
import vchat.video.club.VideoClubCoinsRecordFragment
import vchat.video.club.VideoClubContract

/**
 * The live room's coin record: who gave the host coins, when and how many.
 */
class VideoLiveCoinsRecord(private val items: List<VideoClubContract.CoinItem>?) :
    BottomFragmentDialog<ForegroundPresenter<ForegroundView>>() {

    /**
     * Leaves items null, and a dialog with null items dismisses itself as soon as its view is
     * made.
     */
    constructor() : this(null)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.video_club_coin_list_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ImageView>(R.id.arrow).setOnClickListener { dismiss() }
        // Three cases: no list closes the dialog, an empty one shows the empty view, and any other
        // fills the recycler view.
        if (items == null) {
            dismiss()
        } else if (items.isEmpty()) {
            view.findViewById<EmptyView>(R.id.empty).visibility = View.VISIBLE
        } else {
            val list = view.findViewById<RecyclerView>(R.id.recycler_view)
            val adapter = VideoClubCoinsRecordFragment.Adapter()
            list.layoutManager = LinearLayoutManager(context)
            list.adapter = adapter
            adapter.setNewData(items)
        }
    }

    fun show(manager: FragmentManager) {
        showDialog(manager)
    }
}
