/*
 * Callbacks the history presenter uses to report a loaded page or a failure; isLoadMore selects
 * which animation ends.
 */
package vchat.contacts.magicface.history

import vchat.common.mvp.ForegroundView
import vchat.common.mvp.LocaleException

interface MagicFaceHistoryContractView : ForegroundView {
    fun onLoadFailed(error: LocaleException, isLoadMore: Boolean)
    fun onDataLoaded(data: List<MagicFaceHistoryContract.MagicFace>, hasMore: Boolean, isLoadMore: Boolean)
}
