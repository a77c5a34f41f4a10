/*
 * Hosts two gift banners and a join banner, and queues gifts that can't be shown yet. showGift
 * tries a slot, and may reuse a busy slot that shows the same sender, receiver and gift; otherwise
 * the gift is queued. Each banner's onFinish drains the queue into free slots. Once the queue is
 * empty and no banner runs, the view goes GONE and onAllFinished fires. The class changes its own
 * visibility only through super.setVisibility, since the overridden setter throws after applying
 * the value.
 */
package vchat.faceme.message.widget.room

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import com.kevin.core.utils.LogUtil

import java.util.LinkedList

import vchat.common.entity.RoomGift
import vchat.common.greendao.user.UserBase
import vchat.faceme.message.R

class GiftAnimationView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs), AbsRoomAnimationItem.CallBack {

    private val pendingItems = LinkedList<Item>()

    private class Item(val from: UserBase, val to: UserBase, val info: RoomGift, val count: Int)


    init {
        LayoutInflater.from(context).inflate(R.layout.gift_animation_view, this)
        super.setVisibility(View.GONE)
    }

    /**
     * Tries at most two queued gifts, one per gift slot, and returns how many remain.
     */
    private fun processQueue(): Int {
        var size = showFirstPending()
        if (size > 0) {
            size = showFirstPending()
        }
        return size
    }

    var callBack: CallBack? = null


    /**
     * Prefers gift2 over gift1. A slot qualifies when it is idle or, with equalCheck, when its
     * running key equals the item's, so a repeated gift restarts the count on its own banner.
     * Returns null when both slots are busy with other gifts.
     */
    private fun pickFreeItem(item: Item, equalCheck: Boolean): GiftAnimationItem? {
        val gift2 = findViewById<GiftAnimationItem>(R.id.gift2)
        if (!gift2.isAnimating() ||
            (equalCheck && gift2.getItemKey() == GiftAnimationItem.keyOf(item.from, item.to, item.info))
        ) {
            return findViewById<GiftAnimationItem>(R.id.gift2)
        } else {
            val gift1 = findViewById<GiftAnimationItem>(R.id.gift1)
            if (!gift1.isAnimating() || (equalCheck && gift1.getItemKey() == GiftAnimationItem.keyOf(item.from, item.to, item.info))) {
                return findViewById<GiftAnimationItem>(R.id.gift1)
            }
            return null
        }
    }


    private fun isBusy():Boolean{
        return findViewById<GiftAnimationItem>(R.id.gift2).isAnimating() || findViewById<GiftAnimationItem>(R.id.gift1).isAnimating() || findViewById<UserJoinAnimationItem>(R.id.join).isAnimating()
    }

    private fun tryShow(item: Item, equalCheckAndClick: Boolean): Boolean {
        val itemView = pickFreeItem(item, equalCheckAndClick)
        if (itemView != null) {
            super.setVisibility(View.VISIBLE)
            itemView.showGift(item.from, item.to, item.info, item.count, this)
            // The listener is replaced on each show, so clicks report the ids of the gift now on
            // that banner.
            itemView.setOnClickListener {
                callBack?.onGiftClicked(item.from.userId, item.to.userId)
            }
            return true
        }
        return false
    }

    /**
     * Only the head is tried, and without the equal check, so queued gifts keep their order and
     * wait for an idle slot.
     */
    private fun showFirstPending(): Int {
        pendingItems.getOrNull(0)?.also {
            if (tryShow(it, false)) {
                pendingItems.removeFirst()
                return pendingItems.size
            }
        }
        return pendingItems.size
    }

    fun cancelAll() {
        // Cancelled banners do not call onFinish, so this neither hides the view nor fires
        // onAllFinished.
        handler.removeCallbacksAndMessages(null)
        findViewById<GiftAnimationItem>(R.id.gift2).cancel()
        findViewById<GiftAnimationItem>(R.id.gift1).cancel()
        findViewById<UserJoinAnimationItem>(R.id.join).cancel()
    }

    fun showGift(from: UserBase, to: UserBase, info: RoomGift, count: Int) {
        LogUtil.info("zhangsan","from:${from.userId}  to:${to.userId}  count:${count}  id:${info.id}")
        val item = Item(from, to, info, count)
        if (!tryShow(item,true)) {
            pendingItems.add(item)
            processQueue()
        }
    }

    fun showUserJoin(user: UserBase) {
        super.setVisibility(View.VISIBLE)
        findViewById<UserJoinAnimationItem>(R.id.join).showJoin(user, this)
    }


    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cancelAll()
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        throw RuntimeException("外面别用这个")
    }

    /**
     * Keeps the view shown while gifts are still queued or while any banner, the join one
     * included, is still running.
     */
    override fun onFinish() {
        if (processQueue() > 0) {
            //什么也不干
        } else if (isBusy()) {
            //什么也不干
        } else {
            super.setVisibility(View.GONE)
            callBack?.onAllFinished()
        }
    }

    interface CallBack {
        fun onGiftClicked(from: Long, to: Long)

        fun onAllFinished()
    }
}
