/*
 * Contract for editing a user's background photo slots. The presenter tracks a pending item,
 * applies picked photos with setBackground, and deletes items. It also loads user info for the
 * detail activity. The view redraws one slot at a time by index, shows or hides the add button,
 * and shows the loaded user. Item's identity rests on its two photo references alone, while its
 * progress fields can change freely.
 */
package vchat.contacts.detail

import kotlinx.coroutines.Job
import vchat.common.greendao.user.User
import vchat.common.greendao.user.UserBg
import vchat.common.mvp.ForegroundPresenter
import vchat.common.mvp.ForegroundView

interface ContactsDetailEditContract {

    class Item(userBg: UserBg?, locale: UserBg?) {
        var userBg: UserBg? = userBg
        var locale: UserBg? = locale
        /**
         * Starts at 0; its other values are not defined in this contract.
         */
        var state: Int = 0
        /**
         * When true, the edit activity ignores taps on this item's slot.
         */
        var selected: Boolean = false
        /**
         * Coroutine job linked to this item; null when none is set.
         */
        var job: Job? = null

        /**
         * Compares userBg and locale only, so items with equal photos stay equal whatever their
         * state, selected or job.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true

            if (other is Item) {
                if (userBg == other.userBg && locale == other.locale) {
                    return true
                }
            }
            return false
        }

        override fun hashCode(): Int {
            // Hash uses the same two fields as equals, with null as 0. For example, a null userBg
            // and a locale hashing to 5 give 31 × 0 + 5 = 5. Changing userBg or locale while the
            // item sits in a hash set breaks later lookups.
            var result = userBg?.hashCode() ?: 0
            result = 31 * result + (locale?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "Item(userBg=$userBg, locale=$locale)"
        }

    }

    abstract class Presenter : ForegroundPresenter<ContactsDetailEditContract.View>(),
        AbsContactDetailActivity.UserInfoLoader {
        abstract fun setPendingItem(item: ContactsDetailEditContract.Item?)
        abstract fun deleteItem(item: ContactsDetailEditContract.Item)
        abstract fun saveChanges()
        abstract fun isReady(): Boolean
        abstract fun setBackground(photo: UserBg)
    }

    interface View : ForegroundView {
        /**
         * A null item marks the slot at that index as empty.
         */
        fun setPhotoItem(index: Int, item: ContactsDetailEditContract.Item?)
        fun setAddButtonVisible(visible: Boolean)
        fun onUserInfoLoaded(user: User)
    }
}
