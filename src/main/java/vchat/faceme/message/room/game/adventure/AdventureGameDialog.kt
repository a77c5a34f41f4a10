/*
 * Bottom sheet dialog for starting an adventure game in a room, acting as the view side of
 * AdventureGameContract with an AdventureGamePresenter created as its presenter. onViewCreated
 * wires the buttons and asks the presenter to load the game config. The view methods below then
 * redraw the dialog: the config and cost, the seat list, load errors and the loading style. The
 * user toggles seats in a horizontal list, and the send button is enabled only when showConfigAt
 * receives a count above zero. showAdventure closes the dialog.
 */
package vchat.faceme.message.room.game.adventure

import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kevin.core.imageloader.FaceImageView
import com.kevin.core.utils.DensityUtil
import com.kevin.core.utils.LogUtil

import kotlinx.android.synthetic.main.adventure_game_dialog.*

import vchat.common.manager.ConfigManager
import vchat.common.mvp.BottomFragmentDialog
import vchat.common.mvp.LocaleException
import vchat.common.voice.Adventure
import vchat.common.voice.RoomGameConfig
import vchat.common.voice.manager.RoomManager
import vchat.common.widget.CommonToast
import vchat.faceme.message.R

class AdventureGameDialog : BottomFragmentDialog<AdventureGameContract.Presenter>(),AdventureGameContract.View {
    private val adapter = Adapter()

    override fun createPresenter(): AdventureGameContract.Presenter {
        return AdventureGamePresenter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.adventure_game_dialog, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without an attached context there is nothing to build, so the dialog closes instead.
        val context = context ?: run {
            dismiss()
            return
        }
        arrow?.setOnClickListener {
            dismiss()
        }
        refresh?.setOnClickListener {
            presenter?.refresh()
        }
        choose_all?.setOnClickListener {
            presenter.chooseAll()
        }
        // If the room already has a game, only a waiting toast is shown; otherwise sending is left
        // to the presenter.
        send?.setOnClickListener {
            val room = RoomManager.getInstance().getRoomInfo()
            if (room.game != null) {
                CommonToast.showRes(R.string.adventure_game_choose_waiting)
            } else {
                presenter.send()
            }
        }
        // Send starts disabled and is enabled only by showConfigAt with a count above zero.
        send?.isEnabled = false

        title.run {
            typeface = ConfigManager.getInstance().typeface
        }

        recycler_view.adapter = adapter
        recycler_view.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        // Adds an 8dp gap before every item except the first.
        val left = DensityUtil.dip2px(context, 8f)
        recycler_view.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                if (parent.getChildAdapterPosition(view) != 0) {
                    outRect.left = left
                }
            }
        })
        // The initial load passes true; the retry on fail_text passes false.
        presenter.loadGame(true)
        // Hands the tapped SeatFocusItem to the presenter; the list is redrawn through
        // refreshSeats or showSeatFocus.
        adapter.setOnItemClickListener { _, _, i ->
            presenter.toggleSeat(adapter.data[i])
        }

        fail_text.setOnClickListener {
            presenter.loadGame(false)
        }

    }

    override fun refreshSeats() {
        adapter.notifyDataSetChanged()
    }

    override fun showConfig(gameConfig: RoomGameConfig.AdventureConfig) {
        val context = context ?: return
        val rules = gameConfig.rules;

        AdventureGameRules(context, rules).show()
    }

    override fun showConfigAt(gameConfig: RoomGameConfig.AdventureConfig, count: Int) {
        content.text = gameConfig.info.content
        fail_text.setVisibility(View.GONE)
        gift.loadImage(gameConfig.gift.giftUrl)
        gift.setVisibility(View.VISIBLE)
        title.text = gameConfig.title
        // Cost is gift price times count; for example, price 10 with count 3 shows 30. With no
        // count, the cost line goes INVISIBLE rather than GONE so it keeps its space.
        if (count > 0) {
            send_count.visibility = View.VISIBLE
            send_consume.visibility = View.VISIBLE
            send_count.text = resources.getString(R.string.adventure_game_choose_send_count, count)
            send_consume.text = resources.getString(R.string.adventure_game_choose_send_consume, gameConfig.gift.giftPrice * count)
        } else {
            send_count.visibility = View.GONE
            send_consume.visibility = View.INVISIBLE
        }
        send.isEnabled = count > 0
        // The rules tip only becomes clickable once a config has arrived, and it shows that
        // config's rules.
        context?.let { con ->
            tip?.setOnClickListener {
                AdventureGameRules(con, gameConfig.rules).show()
            }
        }
    }

    override fun showAdventure(adventure: Adventure) {
        dismiss()
    }

    override fun showSeatFocus(list: List<AdventureGameContract.SeatFocusItem>) {
        adapter.setNewData(list)
        // An empty seat list swaps the list group for the empty view. The group goes INVISIBLE so
        // the layout keeps its size.
        if (list.isEmpty()) {
            empty.visibility = View.VISIBLE
            group.visibility = View.INVISIBLE
        } else {
            empty.visibility = View.GONE
            group.visibility = View.VISIBLE
        }
    }

    /**
     * Shows the error, reveals fail_text as the retry control and hides the gift and cost lines.
     */
    override fun onLoadError(e: LocaleException) {
        CommonToast.show(e.message)
        fail_text.setVisibility(View.VISIBLE)
        gift.setVisibility(View.GONE)
        send_count.visibility = View.GONE
        send_consume.visibility = View.INVISIBLE
    }

    /**
     * While loading, choose_all gets the white-text background; otherwise it gets the red-text
     * one.
     */
    override fun setLoading(loading: Boolean) {
        if (loading) {
            choose_all.setBackgroundResource(R.drawable.adventure_game_select_all_bg_nf)
            choose_all.setTextColor(Color.WHITE)
        } else {
            choose_all.setBackgroundResource(R.drawable.adventure_game_select_all_bg_f)
            choose_all.setTextColor(0xFFFF2200.toInt())
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private class Adapter : BaseQuickAdapter<AdventureGameContract.SeatFocusItem, BaseViewHolder>(R.layout.adventure_game_player_list_item) {
        override fun convert(helper: BaseViewHolder, item: AdventureGameContract.SeatFocusItem) {
            helper.setText(R.id.number,"${item.seatId}")
            val imageView = helper.getView<FaceImageView>(R.id.face_image_view)
            val cb = helper.getView<ImageView>(R.id.checkbox)

            LogUtil.info("lihua","${item.user.thumbnailAvatar} ${item.isFocus}")
            imageView.loadImage(item.user.thumbnailAvatar)
            // Resource 0 clears the checkbox image for seats that are not in focus.
            cb.setImageResource(if (item.isFocus) R.drawable.adventure_game_item_focus else 0)
        }
    }

}
