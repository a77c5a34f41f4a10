package vchat.video.presenter

import android.view.View
import android.view.ViewGroup
import com.google.gson.annotations.SerializedName
import com.innotech.deercommon.bean.base.BaseResponse
import com.kevin.core.http.net.RestClient
import kotlinx.coroutines.withContext
import vchat.common.agora.VoiceEngineManager
import vchat.common.entity.UserListBean
import vchat.common.manager.VipManager
import vchat.common.mvp.ExecPresenter
import vchat.common.mvp.LocaleException
import vchat.common.video.VideoMatchActionEnum
import vchat.common.video.VideoMatchManager
import vchat.video.contract.VideoMatchContract

/**
 * The match screens' work: the past matches and the VIP info, the match config, starting and stopping a match
 * through VideoMatchManager, and this user's camera preview.
 */
class VideoMatchCallPresenter : VideoMatchContract.Presenter() {

    class MatchHistory : BaseResponse() {
        @SerializedName("list")
        var list: List<UserListBean.MatchUser>? = null
    }

    private var filterSex = 0
    private var preview: View? = null

    private val actionListener = VideoMatchManager.IMatchActionListener { action ->
        if (action == VideoMatchActionEnum.ENTER_VIDEO_PAGE) {
            view?.showMatching()
        }
    }

    init {
        VideoMatchManager.getInstance().addActionListener(actionListener)
    }

    /** The past matches, then the VIP info (the list screen covers the list for a user without VIP). */
    fun loadMatchHistory() {
        exec {
            try {
                val users = history()
                val vip = VipManager.getInstance().getVipInfo()
                withContext(ExecPresenter.mainDispatcher) {
                    view?.showMatchUsers(users)
                    view?.showVipInfo(vip)
                }
            } catch (e: Exception) {
                withContext(ExecPresenter.mainDispatcher) { view?.hideMatching() }
            }
        }
    }

    fun reloadVipInfo() {
        exec {
            val vip = try {
                VipManager.getInstance().getVipInfo()
            } catch (e: Exception) {
                null
            }
            withContext(ExecPresenter.mainDispatcher) { view?.showVipInfo(vip) }
        }
    }

    /** The VIP info (with the balance) and then the match config, which the match screen weighs against it. */
    fun refreshData() {
        exec {
            try {
                val vip = VipManager.getInstance().getVipInfo()
                VideoMatchManager.getInstance().setVipInfo(vip)
                VideoMatchManager.getInstance().loadMatchConfig()
                withContext(ExecPresenter.mainDispatcher) {
                    view?.showVipInfo(vip)
                    view?.showMatchConfig(VideoMatchManager.getInstance().matchConfig)
                }
            } catch (e: Exception) {
                withContext(ExecPresenter.mainDispatcher) { view?.onError() }
            }
        }
    }

    fun setFilterSex(filterSex: Int) {
        this.filterSex = filterSex
    }

    /** Joins the match queue; too few diamonds (or free matches) for it is the match limit. */
    fun startMatching() {
        val manager = VideoMatchManager.getInstance()
        exec {
            try {
                if (manager.matchConfig == null) {
                    manager.loadMatchConfig()
                }
                manager.startMatch(filterSex)
                withContext(ExecPresenter.mainDispatcher) {
                    view?.showMatchConfig(manager.matchConfig)
                    view?.onSuccess()
                    view?.showNoUsers()
                }
            } catch (e: Exception) {
                val code = LocaleException(e).code
                withContext(ExecPresenter.mainDispatcher) {
                    if (code == NOT_ENOUGH_DIAMONDS) view?.showMatchLimit() else view?.onError()
                }
            }
        }
    }

    fun stopMatching() {
        exec {
            try {
                VideoMatchManager.getInstance().cancelMatch()
            } catch (e: Exception) {
                withContext(ExecPresenter.mainDispatcher) { view?.onError() }
            }
        }
    }

    /**
     * Shows this user's camera in the screen's preview place (a new one the first time, else the one made
     * before), or leaves it hidden.
     */
    fun updateWindowState(visible: Boolean, first: Boolean) {
        if (!visible) {
            return
        }
        val local = preview?.takeIf { !first } ?: VoiceEngineManager.getInstance().run {
            enableLocalVideo()
            createLocalView(context)
        }
        preview = local
        (local.parent as? ViewGroup)?.removeView(local)
        view?.onBindLocaleView(local)
    }

    override fun onDestroy() {
        VideoMatchManager.getInstance().removeActionListener(actionListener)
        preview = null
        super.onDestroy()
    }

    private fun history(): List<UserListBean.MatchUser> {
        val response = RestClient.builder()
            .url("/xchat/video/videoApi/GetMatchHistory")
            .build(MatchHistory::class.java)
            .execute()
        return response.list ?: emptyList()
    }

    private companion object {
        const val NOT_ENOUGH_DIAMONDS = 6024
    }
}
