/*
 * Callbacks the template presenter uses to report the full row list or a failure.
 */
package vchat.contacts.magicface.server

import vchat.common.mvp.ForegroundView
import vchat.common.mvp.LocaleException

interface MagicFaceServerContractView : ForegroundView {
    fun onLoadFailed(error: LocaleException, isLoadMore: Boolean)
    fun onDataLoaded(emojiList: List<Any>, hasMore: Boolean, isLoadMore: Boolean)
}
