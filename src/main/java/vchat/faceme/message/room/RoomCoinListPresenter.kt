/*
 * Loads a room's coin list in the background, then delivers either the list or a failure to the
 * view on the main dispatcher, passing whether `from` is null as the second argument.
 */
package vchat.faceme.message.room

import com.kevin.core.utils.LogUtil
import kotlinx.coroutines.withContext
import vchat.common.mvp.ExecPresenter
import vchat.common.voice.RoomInfo

class RoomCoinListPresenter(val from: Long?): RoomCoinListContract.Presenter() {

    override fun fetchList(info: RoomInfo) {

        exec(false) {
            try {
                val list = info.loadCoinList(from)
                withContext(ExecPresenter.mainDispatcher) {
                    // The flag depends only on the constructor value, so a presenter built with a
                    // null `from` reports true for every load.
                    view?.onCoinListLoaded(list, from == null)
                }
            } catch (e: Exception) {
                LogUtil.e("devlog", "[catch]", e)
                withContext(ExecPresenter.mainDispatcher) {
                    view?.onCoinListFailed()
                }
            }
        }

    }
}
