/*
 * Edits the owner's profile backgrounds: a list of image or video items, mirrored to the view
 * through eight slots. setBackground adds or replaces an item and runs upload in a job kept on
 * that item. upload checks limits, uploads a thumbnail and then the file, reporting progress over
 * a channel. saveUserInfo then posts every finished item. deleteItem removes an item, cancels its
 * job and saves. Any failure puts the list back as it was and rethrows. items is guarded by
 * synchronizing on itself and saves by lock. compareAndUpdateUi sends only changed slots to the
 * view, on the main dispatcher.
 */
package vchat.contacts.detail

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import com.kevin.core.app.KlCore
import com.kevin.core.http.net.RestClient
import com.kevin.core.utils.LogUtil
import com.kevin.core.utils.MD5
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import vchat.common.entity.response.UserInfo
import vchat.common.event.UserInfoChangeEvent
import vchat.common.greendao.user.User
import vchat.common.greendao.user.UserBg
import vchat.common.manager.UploadManager
import vchat.common.manager.UserManager
import vchat.common.mvp.NotifyUserException
import vchat.contacts.R
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.LinkedList
import kotlin.jvm.internal.Ref

class ContactsDetailEditPresenter : ContactsDetailEditContract.Presenter() {
    /**
     * Items in display order; reloadUserBgList fills at most eight. Every read or write
     * synchronizes on the list itself, because upload jobs and UI refreshes touch it from
     * different coroutines.
     */
    private val items = ArrayList<ContactsDetailEditContract.Item>(8)
    /**
     * Item chosen for replacement by setPendingItem; setBackground reads and clears it, so null
     * means the next pick is added.
     */
    private var currentItem: ContactsDetailEditContract.Item? = null
    /**
     * Serializes saveUserInfo so only one UpdateUserInfo request runs at a time.
     */
    private val lock = Any()
    /**
     * What the view last received for each of the eight positions; compareAndUpdateUi compares it
     * by identity with items so only changed positions are sent.
     */
    private val slots = arrayOfNulls<ContactsDetailEditContract.Item>(8)

    /**
     * Rejects a video longer than five minutes (300,000 ms) or larger than 50 MiB (52,428,800
     * bytes) with a message for the user; images pass unchecked. An item with no locale throws,
     * and a missing duration makes parseLong throw; upload reports both as a failed upload.
     */
    private fun checkMediaLimits(item: ContactsDetailEditContract.Item) {
        val userBg = item.locale ?: throw RuntimeException()
        if (userBg.type == UserBg.TYPE_VIDEO) {
            val mmr = MediaMetadataRetriever()
            try {
                val file = File(userBg.file)
                val uri = Uri.fromFile(file)
                mmr.setDataSource(KlCore.getContext(), uri)
                val duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                val durationMs = java.lang.Long.parseLong(duration)
                LogUtil.debug("yaocheng", durationMs.toString())
                if (durationMs > (5 * 60) * 1000L) {
                    throw NotifyUserException(KlCore.getContext().getString(R.string.upload_failed_res_large))
                }
            } finally {
                // Released in finally, so the retriever is freed even when the duration check
                // throws.
                mmr.release()
            }
            if (File(userBg.file).length() > 50 * 1024 * 1024) {
                throw NotifyUserException(KlCore.getContext().getString(R.string.upload_failed_res_large))
            }
        }
    }

    /**
     * Takes the sync frame nearest to 1 microsecond, the opening frame, as a full-quality JPEG,
     * for a video with no stored thumbnail; the bitmap is recycled once compressed.
     */
    private fun extractFrameBytes(path: String): ByteArray {
        val mmr = MediaMetadataRetriever()
        try {
            val file = File(path)
            val uri = Uri.fromFile(file)
            mmr.setDataSource(KlCore.getContext(), uri)
            val bitmap = mmr.getFrameAtTime(1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
            val baos = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
            bitmap.recycle()
            return baos.use {
                it.toByteArray()
            }
        } finally {
            mmr.release()
        }
    }

    /**
     * Only finished items (not selected) that have a remote userBg are sent, each inserted at the
     * front, so the order is reversed. reloadUserBgList stores server entries backwards, so
     * [a,b,c] becomes items [c,b,a] and goes back as [a,b,c]. A new item added at index 0
     * therefore ends up last.
     */
    private fun collectBackgrounds(): List<UserBg> {
        val userBgs = LinkedList<UserBg>()
        synchronized(items) {
            for (item in items) {
                if (!item.selected) {
                    val bg = item.userBg
                    if (null != bg) {
                        userBgs.add(0, bg)
                    }
                }
            }
        }
        return userBgs
    }

    private fun onOwnerInfoChange() {
        exec(false) {
            val owner: User = User.createOwner()
            withContext(mainDispatcher) {
                view?.onUserInfoLoaded(owner)
            }
        }
    }

    /**
     * Blocking request run inside exec jobs; the response replaces the stored user info. A failed
     * request throws to the caller, which restores the list.
     */
    private fun saveUserInfo() {
        synchronized(lock) {
            //@formatter:off
            var userInfo = RestClient.builder()
                    .url("/xchat/user/userApi/UpdateUserInfo")
                    .params("background" , collectBackgrounds())
                    .build(UserInfo::class.java).execute()
            //@formatter:on
            UserManager.getInstance().saveUserInfo(userInfo)
        }
    }

    override fun deleteItem(item: ContactsDetailEditContract.Item) {
        // An item that is still uploading cannot be deleted.
        if (item.selected) {
            return
        }

        exec(true) {
            //暂时从列表移除，方便撤消
            val index = synchronized(items) {
                val index =
                    items.indexOf(item)
                if (index >= 0) {
                    items.removeAt(index)
                }
                index
            }

            // -1 means another call already removed the item, so nothing is cancelled or saved.
            if (index > -1) {
                //首先取消任务并等待其结束
                item.job?.cancelAndJoin()
                item.job = null

                // If the save throws, the item goes back at its old index and the error is
                // rethrown; the list is refreshed in both cases.
                try {
                    saveUserInfo()
                } catch (e: Exception) {
                    synchronized(items) {
                        items.add(index, item)
                    }
                    throw e
                } finally {
                    //刷新列表
                    compareAndUpdateUi()
                }
            }
        }
    }

    /**
     * Shows the owner header first, then rebuilds the background list from the same User.
     */
    override fun loadUserInfo() {
        exec(false) {
            val owner: User = User.createOwner()
            withContext(mainDispatcher) {
                view?.onUserInfoLoaded(owner)
            }
            reloadUserBgList(owner)
        }
    }

    override fun setPendingItem(item: ContactsDetailEditContract.Item?) {
        // Null makes the next setBackground an add; a non-null item gets replaced by that pick.
        currentItem = item
    }

    /**
     * False while any item is still uploading, since collectBackgrounds would leave such items out
     * of a save.
     */
    override fun isReady(): Boolean {
        synchronized(items) {
            for (item in items) {
                if (item.selected) {
                    return false
                }
            }
            return true
        }
    }

    override fun setBackground(userBg: UserBg) {
        //currentItem不为null则是替换
        val currentItem = this.currentItem
        if (currentItem != null && currentItem.selected) {
            //不允许替换占位符，只对item替换进行处理
            return
        }
        // Cleared right away so a later pick does not replace the same item again.
        this.currentItem = null
        exec(false) {
            // Adds go to index 0; a replacement takes the old item's index, so replacing items[2]
            // puts the new item at 2.
            var index = 0
            //创建新项
            val item = ContactsDetailEditContract.Item(null, userBg)
            //是替换还是添加
            if (null != currentItem) {
                //替换，先把旧的移除
                synchronized(items) {
                    val i =
                        items.indexOf(currentItem)
                    if (i >= 0) {
                        items.removeAt(i)
                        index = i
                    }
                }
            }

            synchronized(items) {
                items.add(index, item)
            }

            // selected marks the item as a placeholder: isReady turns false and collectBackgrounds
            // skips it until upload finishes.
            item.selected = true
            compareAndUpdateUi()

            // The replaced item's own upload is cancelled and awaited before the new job starts.
            currentItem?.run {
                currentItem.job?.cancelAndJoin()
            }

            // The job is kept on the item so deleteItem, a later replacement or reloadUserBgList
            // can cancel it.
            item.job = exec(false) {
                try {
                    upload(item)
                    saveUserInfo()
                } catch (e: Exception) {
                    synchronized(items) {
                        // On failure the new item is removed and, if it replaced one, the old item
                        // returns at the same index. If a delete or reload already dropped the new
                        // item, remove returns false and nothing is restored.
                        val removed = items.remove(item)

                        //添加回去
                        if (removed && null != currentItem) {
                            items.add(index, currentItem)
                        }
                    }
                    throw e
                } finally {
                    compareAndUpdateUi()
                }
            }
        }
    }

    override fun attachView(view: ContactsDetailEditContract.View?) {
        // Subscribes to UserInfoChangeEvent while a view is attached; detachView unregisters.
        super.attachView(view)
        EventBus.getDefault().register(this)
    }

    /**
     * Walks all eight positions. An item whose identity differs from slots[i] is stored and sent
     * to the view, and a position past the end of items sends null to clear it. Unchanged
     * positions cost no switch to the main dispatcher, and the add button is updated once at the
     * end.
     */
    suspend fun compareAndUpdateUi() {
        for (i in 0 until slots.size) {
            //第一个参数是是否改变，这里采用pair的方式返回两个值
            val pair = synchronized(items) {
                val item = items.getOrNull(i)
                if (item !== slots[i]) {
                    slots[i] = item
                    Pair(true, item)
                } else
                    Pair<Boolean, ContactsDetailEditContract.Item?>(false, null)
            }
            if (pair.first) {
                withContext(mainDispatcher) {
                    applySlotChange(i, pair)
                }
            }
        }
        withContext(mainDispatcher) {
            finishSlotUpdate()
        }
    }

    suspend fun reloadUserBgList(owner: User) {
        // Running jobs are cancelled without waiting, then the list is rebuilt from
        // background_img.
        synchronized(items) {
            for (item in items) {
                item.job?.cancel()
                item.job = null
            }
            items.clear()
            val backgroundImg = owner.background_img ?: emptyArray()
            // Takes at most the first eight entries, backwards: ten entries give indices 7 down to
            // 0 and three give 2, 1, 0. An empty array gives min(-1, 7) = -1, so the loop does not
            // run.
            for (i in Math.min(backgroundImg.lastIndex, 7) downTo 0) {
                val userBg = backgroundImg[i]
                items.add(ContactsDetailEditContract.Item(userBg, null))
            }
        }
        withContext(mainDispatcher) {
            view?.setAddButtonVisible(items.size < 8)
        }
        compareAndUpdateUi()
    }

    /**
     * Uploads the item's local file and turns it into a finished item. Each view update first
     * looks the item up in slots and is skipped when it is not shown. Errors show the failed state
     * and are rethrown to setBackground.
     */
    suspend fun upload(item: ContactsDetailEditContract.Item) {
        LogUtil.debug("yaocheng", item.toString())

        fun findIndex(): Int? {
            return slots.indexOf(item).takeIf { it >= 0 }
        }

        // An item without a local file returns at once, unchanged.
        val userBg = item.locale ?: return
        findIndex()?.let { index ->
            withContext(mainDispatcher) {
                showUploadPreparing(index, item)
            }
        }
        // Created with default capacity, so trySend in uploadUrl succeeds only while this loop is
        // waiting and some percentages may be skipped.
        val progressCh = Channel<Int>()
        val thumbUrl = Ref.ObjectRef<String?>()
        try {
            checkMediaLimits(item)

            // A video gets a thumbnail uploaded first, from its stored thumbnail file or else from
            // its first frame, named after the MD5 of the path; images keep thumbUrl null.
            if (userBg.type == UserBg.TYPE_VIDEO) {
                val localThumb = userBg.thumbnail
                thumbUrl.element = if (null != localThumb && localThumb.isNotEmpty()) {
                    UploadManager.uploadFile(File(localThumb))
                } else {
                    val frameBytes = extractFrameBytes(userBg.file)
                    //生成缩略图先
                    UploadManager.uploadBytes(frameBytes, MD5.encode(userBg.file) + ".jpeg")
                }
                findIndex()?.let { index ->
                    withContext(mainDispatcher) {
                        showUploadStarted(index, item)
                    }
                }
            }

            LogUtil.debug("yaocheng", thumbUrl.element.toString())
            val progressRef = Ref.IntRef()
            val mediaUrl = async {
                //由于这里用到的是外层的channel，所以我们在外层将其关闭，使协程不再尝试进行消息投递
                uploadUrl(userBg, progressRef, progressCh)
            }

            LogUtil.debug("yaocheng", "block")
            // Ends when uploadUrl closes the channel in its finally, even on failure; await then
            // rethrows any upload error.
            for (progress in progressCh) {
                findIndex()?.let { index ->
                    withContext(mainDispatcher) {
                        updateUploadProgress(progress, index, item)
                    }
                }
            }

            // A null URL becomes an empty string, and for images the media URL also serves as the
            // thumbnail.
            val mediaUrlStr = mediaUrl.await().orEmpty()
            LogUtil.debug("yaocheng", "${thumbUrl.element}  $mediaUrlStr")
            item.userBg = UserBg(userBg.type, mediaUrlStr, thumbUrl.element ?: mediaUrlStr)
            // Clearing selected is what lets collectBackgrounds include this item in the following
            // save.
            item.selected = false
            findIndex()?.let { index ->
                withContext(mainDispatcher) {
                    showUploadFinished(index, thumbUrl.element.orEmpty(), mediaUrlStr, item)
                }
            }
        } catch (e: Exception) {
            findIndex()?.let { index ->
                withContext(mainDispatcher) {
                    showUploadFailed(index, item)
                }
            }
            //抛出来，外面会捕获
            throw e
        } finally {
            // Also ends the channel when a failure happens before uploadUrl runs.
            progressCh.close()
        }
    }

    override fun saveChanges() {
        // Saves the current finished items without changing the list.
        exec(true) {
            saveUserInfo()
        }
    }

    private fun applySlotChange(index: Int, pair: Pair<Boolean, ContactsDetailEditContract.Item?>) {
        view?.setPhotoItem(index, pair.second)
    }

    private fun finishSlotUpdate() {
        view?.setAddButtonVisible(synchronized(items) { items.size } < 8)
    }

    private fun showUploadPreparing(index: Int, item: ContactsDetailEditContract.Item) {
        // State 0 shows preparing; later the state holds the upload percentage, and 100 once done.
        item.state = 0
        view?.setPhotoItem(index, item)
    }

    private fun showUploadStarted(index: Int, item: ContactsDetailEditContract.Item) {
        view?.setPhotoItem(index, item)
    }

    private fun updateUploadProgress(progress: Int, index: Int, item: ContactsDetailEditContract.Item) {
        item.state = progress
        view?.setPhotoItem(index, item)
    }

    private fun showUploadFinished(index: Int, thumbUrl: String, mediaUrl: String, item: ContactsDetailEditContract.Item) {
        item.state = 100
        view?.setPhotoItem(index, item)
    }

    private fun showUploadFailed(index: Int, item: ContactsDetailEditContract.Item) {
        // Clearing selected stops the failed item from keeping isReady false.
        item.selected = false
        view?.setPhotoItem(index, item)
    }

    /** Uploads the picked file; each new percentage goes to progressCh, closed once the upload ends. */
    private fun uploadUrl(userBg: UserBg, progressRef: Ref.IntRef, progressCh: Channel<Int>): String? {
        try {
            // Only a changed percentage is sent, so repeated callbacks with the same value reach
            // the channel once.
            return UploadManager.uploadFile(File(userBg.file)) { progress ->
                if (progress != progressRef.element) {
                    progressRef.element = progress
                    progressCh.trySend(progress)
                }
            }
        } finally {
            progressCh.close()
        }
    }

    override fun detachView() {
        super.detachView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread; it refreshes only the owner header, not the background list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UserInfoChangeEvent) {
        onOwnerInfoChange()
    }
}
