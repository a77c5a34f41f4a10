/*
 * Shows a paged list of voice rooms and a time window that decides whether the list or a time
 * object is shown. Every reload goes through fetchList, which runs one fetch at a time under a
 * mutex, picks a paging reset and a loader by action code, then posts items or the time object to
 * the view on the main dispatcher. A Handler tick loop starts after a posted result, polls the
 * time object, and turns changes of its active flag into reloads. attachView registers with
 * EventBus and RoomManager for the callbacks, and onDestroy undoes both and stops the ticks.
 */
package vchat.common.voice.tab

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Message

import com.google.gson.annotations.SerializedName
import com.kevin.core.http.net.RestClient
import com.kevin.core.http.net.exception.RestException
import com.kevin.core.utils.LogUtil

import kotlin.math.abs
import kotlin.math.min

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import vchat.common.agora.VoiceTimeEvent
import vchat.common.agora.VoiceTimeManager
import vchat.common.manager.ConfigManager
import vchat.common.mvp.LocaleException
import vchat.common.voice.ResRoomInfo
import vchat.common.voice.manager.RoomActionEnum
import vchat.common.voice.manager.RoomManager
import vchat.common.widget.ToastUtils

internal class VoiceTabPresenter: VoiceTabContract.Presenter(),
    RoomManager.IRoomActionListener {

    /**
     * Action codes passed to fetchList; each code selects which paging reset and which loader run.
     */
    companion object {
        private const val ACTION_RESUME = 0
        private const val ACTION_REFRESH = 1
        private const val ACTION_LOAD_MORE = 2
        private const val ACTION_CREATED = 3
        private const val ACTION_TIME_CLOSE = 4
        private const val ACTION_TIME_OPEN = 5
        private const val ACTION_CFG_UPDATE = 6
        private const val ACTION_TIME_UPDATE = 7
        private const val ACTION_HIDE = 8

        /**
         * ARGB values kept as Long literals and converted with toInt when used; toItems picks one
         * by roomId modulo the array size.
         */
        private val avatarColors = arrayOf(
            0xFF13CD82, 0xFFFF5A6F,
            0xFF416FFF, 0xFF7146FF,
            0xFFFFAB3B, 0xFF46BBFF
        )
    }

    /**
     * Response of GetVoiceRooms; last_id is sent back on the next load-more request, and has_next
     * equal to 0 marks the last page.
     */
    internal data class Res(
        @field:SerializedName("last_id")
        val last_id: Long,
        @field:SerializedName("has_next")
        val has_next: Int,
        @field:SerializedName("voice_rooms")
        val voice_rooms: List<ResRoomInfo>
    )

    /**
     * Every message runs onTick whatever its what value; message 0 is the only one sent, so
     * hasMessages(0) tells whether the tick loop is pending.
     */
    private val uiHandler = @SuppressLint("HandlerLeak")
    object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            onTick()
        }
    }

    private val timeManager = VoiceTimeManager.instance
    /**
     * Serializes fetchList bodies, so a refresh and a load-more wait for each other instead of
     * interleaving page state.
     */
    private val fetchLock = Mutex()
    /**
     * Shared by fetchPage and copyItemAtList and guarded by synchronized(items); the view receives
     * clones.
     */
    private val items = arrayListOf<VoiceTabContract.Item>()

    /**
     * Page number of the last successful fetch; a refresh sets it to 1.
     */
    private var pageIndex = 1
    private var lastResponse: Res? = null
    private var timeObj: VoiceTimeManager.TimeObj? = null

    /**
     * Last active flag seen through updateTimeState; null means no time object, and only changes
     * between values trigger onTimeChange.
     */
    private var timeState: Boolean? = null
    /**
     * Reset on every onResume and onHidden, so elapsed time is measured between those calls, not
     * since the last fetch.
     */
    private var lastFetchTime = System.currentTimeMillis()
    /**
     * Set before the fetch coroutine starts so that onResume and onHidden skip starting a second
     * one.
     */
    private var listLoading: Boolean = false

    override fun attachView(view: VoiceTabContract.View?) {
        super.attachView(view)
        EventBus.getDefault().register(this)
        RoomManager.getInstance().addActionListener(this)
        // Shows the room icon for a room that was joined before this view attached.
        checkRoomIcon()
    }

    /**
     * Only forwards to RoomManager.openRoomMessages with the presenter's context.
     */
    override fun leaveRoom() {
        RoomManager.getInstance().openRoomMessages(context)
    }

    override fun closeCurrentRoom(leave: Boolean) {
        // Leaving runs in a coroutine; the view hears of it on the main dispatcher afterwards,
        // with the leave flag passed through unchanged.
        launch {
            RoomManager.getInstance().leaveCurrentRoom()
            withContext(mainDispatcher) {
                view?.onRoomClosed(leave)
            }
        }
    }

    override fun refreshList() {
        fetchList(ACTION_REFRESH)
    }

    override fun loadMore() {
        fetchList(ACTION_LOAD_MORE)
    }

    override fun onResume() {
        // Reloads only when a time object exists, is active and no fetch is in flight; the elapsed
        // time lets needListUpdate decide whether a reload is due, and abs keeps it non-negative
        // if the clock moves back.
        timeObj?.run {
            if (isActive && !listLoading) {
                fetchList(ACTION_RESUME, abs(System.currentTimeMillis() - lastFetchTime))
            }
        }
        lastFetchTime = System.currentTimeMillis()
    }

    override fun onHidden() {
        // Unlike onResume this does not require a cached time object, since ACTION_HIDE creates a
        // fresh one.
        if (!listLoading) {
            fetchList(ACTION_HIDE, abs(System.currentTimeMillis() - lastFetchTime))
        }
        lastFetchTime = System.currentTimeMillis()
    }

    override fun reloadAfterEvent() {
        fetchList(ACTION_CREATED)
    }

    override fun onRoomAction(roomAction: RoomActionEnum?) {
        LogUtil.debug("voicetab_dev", "$roomAction")
        var delay = 0L
        // Closing the room page copies the room's latest info into the list and redraws it;
        // joining copies silently and delays the icon check by 1500 ms.
        when (roomAction) {
            RoomActionEnum.CLOSE_ROOMPAGE -> {
                copyItemAtList(true)
            }
            RoomActionEnum.JOINED_ROOM -> {
                copyItemAtList(false)
                delay = 1500
            }
            else -> {
            }
        }
        checkRoomIcon(delay)
    }

    /**
     * 将当前房间的roomInfo映射到列表的item上
     */
    private fun copyItemAtList(needUpdateUI: Boolean) {
        // Does nothing when there is no current room; only the first item with the same roomId is
        // replaced.
        RoomManager.getInstance().roomInfo?.let { info ->
            exec(false) {
                synchronized(items) {
                    for (item in items) {
                        if (item.room.roomId == info.roomId) {
                            item.room = info
                            break
                        }
                    }
                }
                if (needUpdateUI) {
                    // A clone taken under the lock gives the view a snapshot that a later fetch
                    // cannot change.
                    val list = synchronized(items) { items.clone() as List<VoiceTabContract.Item> }
                    withContext(mainDispatcher) {
                        view?.showItems(list)
                    }
                }
            }
        }
    }

    /**
     * 检查房间图标的显示
     */
    private fun checkRoomIcon(delay: Long = 0L) {
        exec(false) {
            if (delay > 0L) {
                delay(delay)
            }

            val roomInfo = RoomManager.getInstance().roomInfo
            // The icon shows only when in a room, not ready and room info exists; roomInfo is
            // passed even when the icon is hidden.
            val showRoomInfo = RoomManager.getInstance().isInRoom &&
                    !RoomManager.getInstance().isReady && roomInfo != null

            withContext(mainDispatcher) {
                view?.showRoomIcon(showRoomInfo, roomInfo)
            }
        }
    }

    private suspend fun updateRefreshState(show: Boolean) {
        if (show) {
            view?.showRefreshing()
        } else {
            view?.hideRefreshing()
        }
    }

    private suspend fun updateLoadingState(refresh: Boolean, state: Boolean) {
        // refresh true drives the pull-to-refresh indicator, false drives the load-more indicator.
        if (refresh) view?.setRefreshing(state) else view?.setLoadingMore(state)
    }

    private fun onTimeChange(before: Boolean?, after: Boolean?) {
        LogUtil.debug("voicetab_dev", "onTimeChange<$before> <$after>")
        // The cached time object is reset on every change, but a reload happens only on false to
        // true (open) or true to false (close); changes to or from null do not reload.
        timeObj?.reset()
        if (before == false && after == true) {
            fetchList(ACTION_TIME_OPEN)
        } else if (before == true && after == false) {
            fetchList(ACTION_TIME_CLOSE)
        }
    }

    private fun fetchList(action: Int, modifyTime: Long? = null) {
        LogUtil.debug("voicetab_dev", "[fetchList]$action $modifyTime")
        listLoading = true
        exec(false) {
            val loadMore = action == ACTION_LOAD_MORE
            // Everything through finishing the loading indicators runs while holding fetchLock.
            blockUntil(loadMore) {
                var flush = false
                try {
                    // 1.后台获取数据和时间配置
                    val pair: Pair<Pair<List<VoiceTabContract.Item>, Boolean>?, VoiceTimeManager.TimeObj>? =
                        when (action) {
                            // Resume reloads the first page only when needListUpdate says the list
                            // is empty or stale.
                            ACTION_RESUME -> {
                                // lazy load list
                                if (needListUpdate(modifyTime)) {
                                    withContext(mainDispatcher) {
                                        resetPagingForLoad()
                                    }
                                    flush = true
                                    loadListAndTime(loadMore, false)
                                } else {
                                    null
                                }
                            }
                            // These three share one path; only load-more keeps loadMore true and
                            // so continues from the current page.
                            ACTION_REFRESH, ACTION_LOAD_MORE, ACTION_CREATED -> {
                                withContext(mainDispatcher) {
                                    resetPagingForList()
                                }
                                flush = true
                                loadListAndTime(loadMore, false)
                            }
                            // forceTime true makes loadListAndTime build a new time object before
                            // deciding whether to load the list.
                            ACTION_TIME_CLOSE, ACTION_TIME_OPEN -> {
                                withContext(mainDispatcher) {
                                    resetPagingForRefresh()
                                }
                                flush = true
                                loadListAndTime(loadMore, true)
                            }
                            // Returns null so nothing is posted and indicators are left as they
                            // are; errors creating the time object are ignored.
                            ACTION_CFG_UPDATE -> {
                                // only refresh loadTimeObj
                                try {
                                    obtainTimeObj(true)
                                } catch (e: Exception) {
                                }
                                null
                            }
                            // The time object is read again: the list while the window is open, else the time object.
                            ACTION_TIME_UPDATE -> {
                                loadListAndTime(loadMore, true)
                            }
                            // Any exception here yields null, so a failure during hide shows no
                            // error view.
                            ACTION_HIDE -> {
                                try {
                                    val timeObj = obtainTimeObj(true)
                                    // lazy load list
                                    if (timeObj.isActive && needListUpdate(modifyTime)) {
                                        withContext(mainDispatcher) {
                                            resetPagingForTime()
                                        }
                                        flush = true
                                        loadListAndTime(loadMore, false)
                                    } else {
                                        null
                                    }
                                } catch (e: Exception) {
                                    null
                                }
                            }
                            else -> throw RuntimeException("这个是啥场景？？？")
                        }
                    // 2.后台数据刷新到UI
                    if (pair != null) {
                        withContext(mainDispatcher) {
                            val listPair = pair.first
                            if (listPair != null) {
                                view?.hideLoading()
                                view?.showItems(listPair.first)
                            } else {
                                view?.showTimeObj(pair.second)
                            }
                            // The ticks of the time object start here unless they run already.
                            if (!uiHandler.hasMessages(0)) {
                                uiHandler.sendEmptyMessage(0)
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Catches failures from every branch, including a retried 3012 that fails
                    // again and the unknown-action throw.
                    handleProxyError(loadMore, e)
                }
                // Only actions that reset paging clear both indicators afterwards.
                if (flush) {
                    withContext(mainDispatcher) {
                        finishListLoading()
                    }
                }
            }
            // Cleared after the lock is released, whether the fetch succeeded or failed.
            listLoading = false
            withContext(mainDispatcher) {
                // Load-more scrolls to the new page only when the list has items.
                if (action == ACTION_LOAD_MORE && items.isNotEmpty()) {
                    view?.scrollToNext()
                }
                if (action == ACTION_RESUME || action == ACTION_HIDE) {
                    checkRoomIcon()
                }
            }
        }
    }

    /**
     * 是否需要更新列表
     */
    private fun needListUpdate(modifyTime: Long?) : Boolean {
        // An empty list always reloads; a null modifyTime (any action but resume and hide) never
        // does; otherwise elapsed milliseconds are compared with the configured seconds times
        // 1000, so a setting of 60 reloads only after more than 60000 ms.
        if (items.isEmpty()) {
            return true
        }
        if (modifyTime == null) {
            return false
        }
        return modifyTime > ConfigManager.getInstance().config.commonConfig.voice_list_update_time * 1000
    }

    private suspend fun finishListLoading() {
        updateLoadingState(true, false)
        updateLoadingState(false, false)
    }

    /**
     * Toggles states on and then off; ends with refresh and load-more disabled, go-top hidden and
     * the loading view shown until a list arrives and hideLoading runs.
     */
    private suspend fun resetPagingForRefresh() {
        view?.run {
            showLoading()
            setLoadingRefreshEnable(true)
        }
        updateRefreshState(true)
        updateLoadingState(true, true)
        view?.run {
            setLoadingRefreshEnable(false)
            setLoadMoreEnable(false)
            // hide "go top"
            showGoTop(false)
        }
        updateRefreshState(false)
        updateLoadingState(true, false)
    }

    /**
     * Leaves the refreshing indicator on; finishListLoading turns it off after the fetch.
     */
    private suspend fun resetPagingForList() {
        updateRefreshState(true)
        updateLoadingState(true, false)
        view?.run {
            setLoadMoreEnable(false)
            // hide "go top"
            showGoTop(false)
        }
        updateRefreshState(false)
        updateLoadingState(true, true)
    }

    /**
     * Leaves the load-more indicator on and pull-to-refresh enabled until finishListLoading.
     */
    private suspend fun resetPagingForLoad() {
        updateLoadingState(true, false)
        view?.run {
            // hide "go top"
            showGoTop(false)
        }
        updateRefreshState(true)
        updateLoadingState(false, true)
        view?.run {
            setLoadMoreEnable(false)
            setLoadingRefreshEnable(true)
        }
        updateRefreshState(false)
    }

    /**
     * Ends with both indicators off, load-more disabled and pull-to-refresh enabled.
     */
    private suspend fun resetPagingForTime() {
        updateLoadingState(true, false)
        updateRefreshState(true)
        updateLoadingState(false, false)
        view?.run {
            setLoadMoreEnable(false)
            setLoadingRefreshEnable(true)
            // hide "go top"
            showGoTop(false)
        }
    }

    private suspend fun handleProxyError(loadMore: Boolean, e: Exception) {
        LogUtil.e("voicetab_dev", "", e)
        withContext(mainDispatcher) {
            // Clearing timeObj makes the next onTick set timeState to null and stop the tick loop;
            // load-more failures only show a toast.
            if (!loadMore) { // load or refresh mode
                view?.showError()
                timeObj = null
            } else { // loadMore mode
                ToastUtils.showText(LocaleException(e).message)
            }
        }
    }

    private fun updateTimeState(active: Boolean?) {
        val before = timeState
        if (before != active) {
            timeState = active
            onTimeChange(before, active)
        }
    }

    /**
     * Synchronized on the presenter; refresh forces a new object from the time manager, otherwise
     * the cached one is reused, and the result is cached either way.
     */
    @Synchronized
    fun obtainTimeObj(refresh: Boolean): VoiceTimeManager.TimeObj {
        var obj = timeObj
        if (refresh || obj == null) {
            obj = timeManager.createTimeObj()
        }
        timeObj = obj
        return obj
    }

    private fun fetchPage(loadMore: Boolean): Pair<List<VoiceTabContract.Item>, Boolean> {
        // Load-more sends the previous response's last_id and the next page; after pages 1 and 2,
        // pageIndex is 2 and the request asks for page 3. A refresh sends 0 and page 1.
        val lastId = if (loadMore) lastResponse?.last_id ?: 0L else 0L
        val page = if (loadMore) pageIndex + 1 else 1
        val res = RestClient.builder().run {
            url("/xchat/voiceRoom/voiceRoomApi/GetVoiceRooms")
            params("last_id", lastId)
            params("page", page)
            build(Res::class.java).execute()
        }
        // Paging state changes only after the request returns, so a failed request leaves it as it
        // was.
        pageIndex = page
        lastResponse = res
        synchronized(items) {
            if (!loadMore) {
                items.clear()
            }
            items.addAll(res.voice_rooms.toItems())
        }
        // The second value is true when the server reports has_next 0, meaning no further page.
        return (items.clone() as List<VoiceTabContract.Item>) to (res?.has_next == 0)
    }

    private suspend fun loadListAndTime(
        loadMore: Boolean,
        forceTime: Boolean
    ): Pair<Pair<List<VoiceTabContract.Item>, Boolean>?, VoiceTimeManager.TimeObj> {
        var timeObj = obtainTimeObj(forceTime)
        // An inactive window returns the time object with no list and makes no request.
        if (!timeObj.isActive) {
            return null to timeObj
        }
        // A RestException with code 3012 waits one second, renews the time object and retries
        // once; other errors and a second failure propagate to fetchList.
        try {
            return fetchPage(loadMore) to timeObj
        } catch (e: RestException) {
            // 3012时等待1秒后重试一次
            if (e.code != 3012) {
                throw e
            }
        }
        delay(1000)
        timeObj = obtainTimeObj(true)
        if (!timeObj.isActive) {
            return null to timeObj
        }
        return fetchPage(loadMore) to timeObj
    }

    private suspend fun <R> blockUntil(loadMore: Boolean,
                                       block: suspend () -> R): R
    {
        // Unlocking in finally releases the mutex on exceptions and cancellation too.
        fetchLock.lock()
        try {
            return block()
        } finally {
            fetchLock.unlock()
        }
    }

    private fun onTick() {
        // Active: next tick after remainMillis plus 500, capped at 5000, e.g. 1200 gives 1700 ms
        // and 30000 gives 5000. Inactive: the view is updated every second. No time object: state
        // becomes null and all messages are removed, ending the loop until a fetch posts again.
        timeObj?.run {
            val msg = uiHandler.obtainMessage(0)
            val active = isActive
            updateTimeState(active)
            if (active) {
                uiHandler.sendMessageDelayed(msg, min(remainMillis + 500, 5000L))
            } else {
                view?.updateTimeObj(this)
                uiHandler.sendMessageDelayed(msg, 1000)
            }
        } ?: run {
            updateTimeState(null)
            uiHandler.removeCallbacksAndMessages(null)
        }
    }

    private fun List<ResRoomInfo>.toItems() : List<VoiceTabContract.Item> {
        val items = arrayListOf<VoiceTabContract.Item>()
        val roomInfo = RoomManager.getInstance().roomInfo
        for (item in this) {
            val itemRoomId = item.roomId
            // The current room's entry reuses RoomManager's roomInfo; the others are converted,
            // with micOpen and locked true only for the value 1.
            if (roomInfo != null && itemRoomId == roomInfo.roomId) {
                items.add(VoiceTabContract.Item(roomInfo,
                    avatarColors[(roomInfo.roomId % avatarColors.size).toInt()].toInt()))
            } else {
                val info = item.toRoomInfo()
                val index = (item.roomId % avatarColors.size).toInt()
                info.micOpen = item.micOpen == 1
                info.locked = item.locked == 1
                items.add(VoiceTabContract.Item(info, avatarColors[index].toInt()))
            }
        }
        return items
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        RoomManager.getInstance().removeActionListener(this)
        // Removing all messages stops the tick loop so it cannot reach the detached view.
        uiHandler.removeCallbacksAndMessages(null)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun onEvent(event: VoiceTimeEvent) {
        // Type 1 only renews the time object; every other type runs ACTION_TIME_UPDATE.
        if (event.type == 1) {
            fetchList(ACTION_CFG_UPDATE)
        } else {
            fetchList(ACTION_TIME_UPDATE)
        }
    }


}
