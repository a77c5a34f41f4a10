/*
 * Presenter for the video-matching screen. Each operation hands a task to exec or execSerial. In
 * that task, doInBackground produces a value, and onSuccess passes it to the view only when a view
 * is present or attached. voiceEngineId is the one piece of state kept between calls: a setup
 * stores it and a later release reads it. The presenter also writes vipInfo and ready into
 * VideoMatchManager.
 */
package vchat.contacts.match

import com.kevin.core.http.net.RestClient
import kotlinx.coroutines.withContext
import vchat.common.agora.VoiceEngineManager
import vchat.common.entity.response.AppEnterSettingResponse
import vchat.common.manager.VipManager
import vchat.common.mvp.ExecPresenter
import vchat.common.video.VideoMatchManager

class VideoMatchPresenter : VideoMatchingContract.Presenter() {
    /**
     * Holds the id returned by setupLocalVideo until releaseLocalVideo is called. A release before
     * any setup passes -1.
     */
    private var voiceEngineId: Int = -1

    override fun loadVipInfo() {
        exec(object : ExecPresenter.Exec<VipManager.VipInfo?>(false) {
            override fun doInBackground(): VipManager.VipInfo? {
                return VipManager.getInstance().getVipInfo()
            }

            override fun onSuccess(vipInfo: VipManager.VipInfo?) {
                // The VIP info is cached in VideoMatchManager only when a view is present, not on
                // every successful load.
                view?.let {
                    it.showVipInfo(vipInfo)
                    VideoMatchManager.getInstance().vipInfo = vipInfo
                }
            }
        })
    }

    override fun fetchAppEnterSetting(enterKey: String) {
        // Coroutine form of exec; execute() runs the request directly inside this block.
        exec {
            val builder = RestClient.builder()
            builder.url("/xchat/common/commonApi/GetAppEnterSetting")
            builder.params("enter_key", enterKey)
            val resp = builder.build(AppEnterSettingResponse::class.java).execute()
            // deliver the response on the main dispatcher
            withContext(ExecPresenter.mainDispatcher) {
                view?.showAppEnterSetting(resp)
            }
        }
    }

    override fun setLocalVideoEnabled(enabled: Boolean) {
        // The ready flag is updated before local video is turned on or off.
        VideoMatchManager.getInstance().ready = enabled
        if (enabled) {
            VoiceEngineManager.getInstance().enableLocalVideo()
        } else {
            VoiceEngineManager.getInstance().disableLocalVideo()
        }
    }

    override fun updateLocalView(setUp: Boolean, isVisibleToUser: Boolean, ready: Boolean) {
        // ready is stored at once, before the queued setup or release runs.
        VideoMatchManager.getInstance().ready = ready
        execSerial(object : ExecPresenter.Exec<String?>(false) {
            override fun doInBackground(): String {
                if (setUp) {
                    voiceEngineId = VoiceEngineManager.getInstance().setupLocalVideo(setUp)
                } else {
                    VoiceEngineManager.getInstance().releaseLocalVideo(voiceEngineId)
                }
                // The result carries no data; the empty string only satisfies the Exec type.
                return ""
            }

            override fun onSuccess(s: String?) {
                // A release binds nothing. A setup binds a newly created local view only if the
                // view is still attached when onSuccess runs.
                if (isViewAttached() && setUp) {
                    view.onBindLocaleView(VoiceEngineManager.getInstance().createLocalView(context))
                }
            }
        })
    }

    override fun resetMatch() {
        exec(object : ExecPresenter.Exec<Boolean?>(false) {
            override fun doInBackground(): Boolean {
                // Called for its side effect; onSuccess reads matchConfig back from the manager
                // and ignores the returned value.
                VideoMatchManager.getInstance().loadMatchConfig()
                return true
            }

            override fun onSuccess(result: Boolean?) {
                if (isViewAttached()) {
                    view.showMatchConfig(VideoMatchManager.getInstance().matchConfig)
                }
            }
        })
    }
}
