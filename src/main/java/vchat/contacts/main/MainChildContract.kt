/*
 * Ties the home lists together: a presenter builds a flat list of Item rows and pushes it to the
 * View, which draws each row by its type. Items come only from the factories, so each type carries
 * just its own fields: user rows a UserItem, live rows their info, ad rows the ad plus the AdMaker
 * that draws it. The finish and done calls report how refreshes and page loads ended.
 */
package vchat.contacts.main

import com.chad.library.adapter.base.BaseViewHolder
import vchat.common.ad.AdapterViewContentView
import vchat.common.entity.LureInfo
import vchat.common.entity.NewLiveUserInfo
import vchat.common.greendao.user.User
import vchat.common.mvp.ExecPresenter
import vchat.common.mvp.ForegroundView

/**
 * A page of users on the home tab.
 */
interface MainChildContract {

    interface View : ForegroundView {
        fun showGpsError()
        fun showEmptyView()
        fun showBadNetError()
        fun showContent()
        fun showItems(dataList: List<Item>)
        fun finishRefresh()
        fun onRefreshDone(noMoreData: Boolean)
        fun finishLoadMore(noMoreData: Boolean)
        fun setRefreshingEnabled(disabled: Boolean)
        fun dismissLureDialog()
        fun showLureDialog(info: LureInfo)
    }

    abstract class Presenter : ExecPresenter<View>() {
        /** pulled: the user pulled the list, so the refresh layout already shows it. */
        abstract fun refresh(pulled: Boolean)
        abstract fun loadMore()
        abstract fun onVisible()
    }

    /** Draws an ad into the row's container. */
    interface AdMaker {
        fun bindView(helper: BaseViewHolder, ad: Any, container: AdapterViewContentView)
    }

    /**
     * detail may be null when the user's nation matches no known country.
     */
    class UserItem(private val user: User, private val detail: String?) {
        fun getUser() = user

        /** The flag of the user's country. */
        fun getDetail() = detail
    }

    /** A row: 0 VIP header, 1 VIP footer, 2 user, 3 ad, 4 live users. */
    class Item private constructor(
        private val type: Int,
        private val userItem: UserItem? = null,
        private val liveUserInfo: NewLiveUserInfo? = null,
        private val ad: Any? = null,
        private val adMaker: AdMaker? = null
    ) {
        /**
         * One of the constants below; getters for fields a type does not use return null.
         */
        fun getItemType() = type
        fun getUserItem() = userItem
        fun getLiveUserInfo() = liveUserInfo
        fun getAd() = ad
        fun getAdMaker() = adMaker

        companion object {
            const val HEADER = 0
            const val FOOTER = 1
            const val USER = 2
            const val AD = 3
            const val LIVE_USERS = 4

            fun header() = Item(HEADER)
            fun footer() = Item(FOOTER)
            fun user(user: User, detail: String?) = Item(USER, userItem = UserItem(user, detail))
            fun liveUsers(info: NewLiveUserInfo) = Item(LIVE_USERS, liveUserInfo = info)
            /**
             * The maker travels with the ad, so whoever binds the row can draw it without knowing
             * the ad's type.
             */
            fun ad(ad: Any, maker: AdMaker) = Item(AD, ad = ad, adMaker = maker)
        }
    }
}
