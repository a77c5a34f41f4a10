/*
 * loadVisitors fetches the list and drops entries without a user. It turns each remaining entry
 * into a Visitor holding a UserBase copy of its profile, and tells the view to blur unless the VIP
 * info says isVip. loadVipInfo compares the saved user's is_vip with the VIP info. markVisitorRead
 * reports one visitor as read and then posts a VisitorChangeEvent.
 */
package vchat.account.login.presenter

import com.google.gson.annotations.SerializedName
import com.innotech.deercommon.bean.base.BaseResponse
import com.kevin.core.http.net.RestClient
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import vchat.account.login.contract.VisitorsContract
import vchat.common.entity.response.UserInfo
import vchat.common.event.VisitorChangeEvent
import vchat.common.greendao.user.UserBase
import vchat.common.greendao.user.Visitor
import vchat.common.manager.UserManager
import vchat.common.manager.VipManager
import vchat.common.mvp.ExecPresenter
import vchat.common.mvp.ForegroundPresenter

/**
 * The users who opened this user's profile, from the server. Only a VIP sees them unblurred.
 */
class VisitorsPresenter : ForegroundPresenter<VisitorsContract.View>() {

    class VisitorList : BaseResponse() {
        @SerializedName("list")
        var list: List<VisitorItem> = emptyList()
    }

    class VisitorItem {
        @SerializedName("user")
        var user: UserInfo? = null

        @SerializedName("access_time")
        var accessTime: Long = 0

        @SerializedName("is_read")
        var isRead: Int = 0
    }

    fun loadVisitors() {
        exec {
            try {
                val response = RestClient.builder()
                    .url("/xchat/user/userApi/GetVisitors")
                    .build(VisitorList::class.java)
                    .execute()
                val visitors = response.list.filter { it.user != null }.map { toVisitor(it) }
                // Null VIP info counts as not VIP, so the list is shown blurred.
                val vip = VipManager.getInstance().getVipInfo()?.isVip == true
                withContext(ExecPresenter.mainDispatcher) { view?.showVisitors(visitors, !vip) }
            } catch (e: Exception) {
                withContext(ExecPresenter.mainDispatcher) { view?.showErrorState() }
            }
        }
    }

    /** A user whose saved profile says VIP but whom the server no longer holds as one has seen the VIP end. */
    fun loadVipInfo() {
        exec {
            try {
                // With no VIP info or no saved user, nothing happens.
                val info = VipManager.getInstance().getVipInfo() ?: return@exec
                val user = UserManager.getInstance().userInfo ?: return@exec
                // For example, is_vip 1 with isVip false: is_vip becomes 0 and is saved, so the
                // dialog appears once, and a later call finds 0 and shows nothing.
                if (user.is_vip == 1 && !info.isVip) {
                    user.is_vip = 0
                    UserManager.getInstance().saveUserInfo(user)
                    withContext(ExecPresenter.mainDispatcher) { view?.showVipExpireDialog() }
                }
            } catch (e: Exception) {
            }
        }
    }

    fun markVisitorRead(userId: Long) {
        exec {
            try {
                RestClient.builder()
                    .url("/xchat/user/userApi/ReadVisitors")
                    .params("slave_ids", listOf(userId))
                    .build(BaseResponse::class.java)
                    .execute()
                // Posted only after the request succeeds, and from the exec context rather than
                // the main dispatcher.
                EventBus.getDefault().post(VisitorChangeEvent(userId))
            } catch (e: Exception) {
            }
        }
    }

    private fun toVisitor(item: VisitorItem): Visitor {
        // The !! holds because loadVisitors, the only caller, filters out items whose user is
        // null.
        val info = item.user!!
        val user = UserBase()
        user.userId = info.userId
        user.ryId = info.ryId
        user.avatar = info.avatar
        user.nickname = info.getNickname()
        user.sex = info.sex
        user.level = info.level
        // accessTime is narrowed to Int for Visitor.
        val visitor = Visitor(info.userId, item.accessTime.toInt(), item.isRead)
        visitor.user = user
        return visitor
    }
}
