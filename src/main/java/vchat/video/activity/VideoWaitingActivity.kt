/*
 * Shows a waiting screen while the presenter searches for a video match. onCreate first shows a
 * tip from the match config cached in VideoMatchManager. It then passes the "filterSex" extra to
 * the presenter, reports the window state and starts matching. It also sets the pending-hangup
 * flag and registers for EventBus and match actions; onDestroy reverses those three. The screen
 * finishes on a CANCEL_MATCHINTG action, a MatchVideoEvent, onError, or a match limit. Back and
 * the left button only ask whether to stop, and the OK answer calls stopMatching.
 */
package vchat.video.activity

import android.app.Dialog
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager

import com.alibaba.android.arouter.facade.annotation.Route

import kotlinx.android.synthetic.main.activity_video_waiting.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import vchat.common.entity.UserListBean
import vchat.common.entity.matchvideo.MatchConfig
import vchat.common.event.MatchVideoEvent
import vchat.common.event.ToRechargeEvent
import vchat.common.manager.VipManager
import vchat.common.mvp.ForegroundActivity
import vchat.common.util.StringUtil
import vchat.common.video.VideoMatchActionEnum
import vchat.common.video.VideoMatchManager
import vchat.common.widget.dialog.DialogBtnListener
import vchat.common.widget.dialog.TipsChangDialog
import vchat.video.R
import vchat.video.contract.VideoMatchContract
import vchat.video.presenter.VideoMatchCallPresenter

@Route(path = "/video/match/waiting")
class VideoWaitingActivity : ForegroundActivity<VideoMatchCallPresenter>(), VideoMatchContract.View {

    /**
     * Set on the first onStop, so onResume re-reports the window only after a stop. The onResume
     * that follows onCreate skips this because onCreate already made the call.
     */
    private var wasStopped: Boolean = false
    private var matchingTips: Array<String>? = null
    /**
     * Only CANCEL_MATCHINTG closes the screen; null and every other action are ignored.
     */
    private val matchActionListener = object : VideoMatchManager.IMatchActionListener {
            override fun onActionChanged(action: VideoMatchActionEnum?) {
                action?.let {
                    when(it) {
                        VideoMatchActionEnum.CANCEL_MATCHINTG -> {
                            finish()
                        }
                        else -> {}
                    }
                }
            }
    }
    override fun showMatching() {}
    override fun showMatchUsers(users: MutableList<UserListBean.MatchUser>?) {}
    override fun showVipInfo(vipInfo: VipManager.VipInfo?) {}

    /**
     * Replaces the tip with one chosen through StringUtil.randomInt(0, size - 1). It leaves the
     * text unchanged when no config tips were loaded.
     */
    override fun showNoUsers() {
        matchingTips?.let { it ->
            matching_tips.text = it[StringUtil.randomInt(0, it.size - 1)]
        }
    }

    override fun onSuccess() {}

    override fun createPresenter(): VideoMatchCallPresenter? {
        return VideoMatchCallPresenter()
    }

    override fun onError() {
        finish()
    }

    override fun hideMatching() {
    }

    override fun showMatchConfig(matchConfig: MatchConfig?) {
        matchingTips = matchConfig?.getMatchingTips()
    }

    /**
     * Posts the recharge request before finishing, so subscribers receive it as this screen
     * closes.
     */
    override fun showMatchLimit() {
        EventBus.getDefault().post(ToRechargeEvent())
        finish()
    }

    override fun onResume() {
        super.onResume()
        if (wasStopped) {
            presenter.updateWindowState(true, false)
        }
    }

    /**
     * Reports the state change with false as its first argument; onCreate and onResume pass true.
     */
    override fun onStop() {
        super.onStop()
        wasStopped = true
        presenter.updateWindowState(false, false)
    }

    override fun onBackPressed() {
        showStopDialog()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun toVideo(event: MatchVideoEvent?) {
       finish()
    }


    /**
     * loadInitialState must run first, because it fills matchingTips from the cached config before
     * the first tip is shown.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_waiting)
        loadInitialState()
        matchingTips?.let { it ->
            matching_tips.text = it[StringUtil.randomInt(0, it.size - 1)]
        }
        val filterSex = intent.getIntExtra("filterSex", 0)
        presenter.setFilterSex(filterSex)
        presenter.updateWindowState(true, true)
        presenter.startMatching()
        setupListeners()
        // Cleared again in onDestroy.
        VideoMatchManager.getInstance().setPendingHangup(true)
        EventBus.getDefault().register(this)

        setupFullScreenWindow();

        VideoMatchManager.getInstance().addActionListener(matchActionListener)
    }

    /**
     * On 5.0 and later, content is laid out behind a transparent status bar; on 4.4 the
     * translucent-status flag is used. Light mode is applied on every version.
     */
    private fun setupFullScreenWindow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { //5.0+
            val decorView = window.decorView
            decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
            window.statusBarColor = Color.TRANSPARENT
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { //4.4+
            val params = window.attributes
            params.flags = params.flags or WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        }
        setLightMode(true)
    }

    /**
     * Uses the manager's cached values so tips can appear before the presenter responds;
     * showVipInfo does nothing on this screen.
     */
    private fun loadInitialState() {
        showMatchConfig(VideoMatchManager.getInstance().matchConfig)
        showVipInfo(VideoMatchManager.getInstance().vipInfo)
    }


    override fun onDestroy() {
        super.onDestroy()
        VideoMatchManager.getInstance().setPendingHangup(false)
        VideoMatchManager.getInstance().removeActionListener(matchActionListener)
        EventBus.getDefault().unregister(this)
    }


    /**
     * Clears the container first, so only the most recent view is shown.
     */
    override fun onBindLocaleView(view: View?) {
        locale_view.removeAllViews()
        locale_view.addView(view)
    }

    private fun setupListeners() {
        left_img.setOnClickListener { showStopDialog() }
    }

    /**
     * OK calls stopMatching and does not call finish itself. On Android O and later, the dialog
     * window's type is set to TYPE_BASE_APPLICATION before it is shown.
     */
    private fun showStopDialog() {
        val dialog: Dialog
        val builder = TipsChangDialog.builder()
        builder.setTitle(getString(R.string.are_you_sure_to_stop_matching))
        builder.setOkListener(object : DialogBtnListener<TipsChangDialog> {
            override fun onClick(dialog: TipsChangDialog, view: View?): Boolean {
                presenter.stopMatching()
                return false
            }
        })
        dialog = builder.build(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            dialog.window?.setType(WindowManager.LayoutParams.TYPE_BASE_APPLICATION)
        }
        dialog.show()
    }


}
