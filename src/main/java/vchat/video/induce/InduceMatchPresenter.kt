/*
 * Runs the matching screen through five modes. STATIC and COUNTDOWN are idle: either matches are
 * left, or the screen waits until next_time. LOOKING covers the match request, RUNNING times a
 * shown match, and LOCKED stops a user without VIP after the preview. refreshMatchInfo loads
 * InduceInfo and picks an idle mode only while idle. startMatch leads through run to RUNNING, and
 * onVideoConnected starts the per-second progress loop that ends or locks the match. Three jobs
 * hold the coroutines, and elapsedSeconds survives pauses, so a resumed match goes on from where
 * it stopped.
 */
package vchat.video.induce

import com.google.gson.annotations.SerializedName
import com.innotech.deercommon.bean.base.BaseResponse
import com.kevin.core.http.net.RestClient
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import vchat.common.entity.InduceCallUser
import vchat.common.entity.InduceMatch
import vchat.common.entity.response.ProductInfoResponse
import vchat.common.manager.VipManager
import vchat.common.mvp.ExecPresenter
import vchat.common.mvp.LocaleException
import java.util.Locale

class InduceMatchPresenter : InduceMatchContract.Presenter() {

    /**
     * Server counts and limits. next_time is compared with System.currentTimeMillis, so it is in
     * epoch milliseconds. startProgress reads match_seconds and preview_seconds as the match
     * length and the part a user without VIP may watch. call_cost and product_id feed the pay
     * dialog.
     */
    class InduceInfo : BaseResponse() {
        @SerializedName("waiting_girls")
        var waitingGirls = 0
        @SerializedName("looking_girls")
        var lookingGirls = 0
        @SerializedName("left_times")
        var leftTimes = 0
        @SerializedName("next_time")
        var nextTime = 0L
        @SerializedName("call_cost")
        var callCost = 0L
        @SerializedName("product_id")
        var productId = 0
        @SerializedName("match_seconds")
        var matchSeconds = 0
        @SerializedName("preview_seconds")
        var previewSeconds = 0
    }

    class CallAnswer : BaseResponse() {
        var answered = false
    }

    private enum class Mode { STATIC, COUNTDOWN, LOOKING, RUNNING, LOCKED }

    private var mode = Mode.STATIC
    private var info: InduceInfo? = null
    private var current: InduceMatch? = null
    /**
     * True from run until onVideoConnected or endMatch; resumeMatch will not start the timer
     * before the woman's video is up.
     */
    private var connecting = false
    private var isVip = VipManager.getInstance().info?.isVip == true
    /**
     * Seconds of the current match already timed; only run resets it, so cancelling and restarting
     * the progress loop keeps the count.
     */
    private var elapsedSeconds = 0
    private var foreground = true
    /**
     * Set only when requestCall opened the pay dialog, so onDiamondRecharged retries the call just
     * in that case.
     */
    private var waitingForPay = false

    private var countdownJob: Job? = null
    private var progressJob: Job? = null
    private var callJob: Job? = null

    override fun onViewReady() {
        refreshMatchInfo()
    }

    /** The counts and today's matches; shows the waiting or the countdown mode when no match runs. */
    override fun refreshMatchInfo() {
        exec {
            try {
                val fresh = loadInfo()
                withContext(ExecPresenter.mainDispatcher) {
                    info = fresh
                    // During LOOKING, RUNNING or LOCKED the new counts are only stored, to be
                    // shown once the match ends.
                    if (mode == Mode.STATIC || mode == Mode.COUNTDOWN) {
                        showIdle(fresh)
                    }
                }
            } catch (e: Exception) {
                withContext(ExecPresenter.mainDispatcher) {
                    if (mode == Mode.STATIC) {
                        view?.showStaticMode()
                    }
                }
            }
        }
    }

    override fun startMatch() {
        if (mode != Mode.STATIC) {
            return
        }
        mode = Mode.LOOKING
        view?.showLookingMode()
        view?.setLookingGirlsNum(info?.lookingGirls ?: 0)
        view?.showLocalPreview()
        exec {
            try {
                val match = RestClient.builder().url("/xchat/video/videoApi/InduceMatch")
                    .build(InduceMatch::class.java).execute()
                // The wait runs after the answer arrives, so the looking animation lasts the
                // request time plus LOOKING_MS (2 s).
                delay(LOOKING_MS)
                withContext(ExecPresenter.mainDispatcher) { run(match) }
            } catch (e: Exception) {
                withContext(ExecPresenter.mainDispatcher) {
                    view?.stopLookingAnimation()
                    view?.clearLocalPreview()
                    mode = Mode.STATIC
                    refreshMatchInfo()
                }
            }
        }
    }

    override fun isConnecting(): Boolean = connecting

    /** The woman's video shows: the match's time runs from here. */
    override fun onVideoConnected() {
        connecting = false
        startProgress()
    }

    /** A call to the woman shown: paid from the diamonds when she answers, else the pay list comes first. */
    override fun requestCall() {
        val match = current ?: return
        if (mode != Mode.RUNNING || callJob?.isActive == true) {
            return
        }
        // The match timer pauses during the call; elapsedSeconds is kept, so resumeMatch goes on
        // from the same second.
        progressJob?.cancel()
        callJob = exec {
            try {
                val answer = RestClient.builder().url("/xchat/video/videoApi/InduceCall")
                    .params("user_id", match.userId)
                    .build(CallAnswer::class.java).execute()
                withContext(ExecPresenter.mainDispatcher) { view?.showWaitingDialog(match) }
                // WAIT_MS split into WAIT_STEPS gives ten steps of 300 ms, the bar going 0.1, 0.2
                // … 1.0, so about three seconds pass whatever the answer.
                for (step in 1..WAIT_STEPS) {
                    delay(WAIT_MS / WAIT_STEPS)
                    withContext(ExecPresenter.mainDispatcher) { view?.setWaitingProgress(step.toFloat() / WAIT_STEPS) }
                }
                withContext(ExecPresenter.mainDispatcher) {
                    if (answer.answered) view?.showMatchedResult(match) else view?.showUnmatchedResult(match)
                }
                delay(RESULT_MS)
                withContext(ExecPresenter.mainDispatcher) {
                    if (answer.answered) {
                        view?.dismissMatchedResult()
                        exitMatch()
                        view?.startCall(InduceCallUser(match))
                    } else {
                        view?.dismissUnmatchedResult()
                        resumeMatch()
                    }
                }
            } catch (e: Exception) {
                val error = LocaleException(e)
                // NOT_ENOUGH_DIAMONDS (6024) is the only code that leads to the pay dialog; other
                // failures go back to the match.
                if (error.code == NOT_ENOUGH_DIAMONDS) {
                    val cost = info?.callCost ?: 0L
                    val product = RestClient.builder().url("/xchat.paycenter/payCenterApiH5/getProductById")
                        .params("product_id", info?.productId ?: 0)
                        .build(ProductInfoResponse::class.java).execute()
                    withContext(ExecPresenter.mainDispatcher) {
                        // The match timer stays paused while this dialog is open.
                        waitingForPay = true
                        view?.showPayDialog(product.info, cost)
                    }
                } else {
                    withContext(ExecPresenter.mainDispatcher) { resumeMatch() }
                }
            }
        }
    }

    override fun cancelCall() {
        callJob?.cancel()
        waitingForPay = false
    }

    override fun resumeMatch() {
        if (mode == Mode.RUNNING && !connecting && foreground) {
            startProgress()
        }
    }

    override fun exitMatch() {
        endMatch()
        refreshMatchInfo()
    }

    override fun updateVipInfo(info: VipManager.VipInfo?) {
        if (info != null) {
            isVip = info.isVip
        }
    }

    override fun onVipRecharged() {
        isVip = true
        // isVip is set even when no match runs, so the next match's preview lock is skipped too.
        val match = current ?: return
        if (mode == Mode.LOCKED) {
            mode = Mode.RUNNING
            view?.showRunningMode(match)
            startProgress()
        }
    }

    override fun onDiamondRecharged() {
        if (waitingForPay) {
            waitingForPay = false
            requestCall()
        }
    }

    override fun setForeground(foreground: Boolean) {
        this.foreground = foreground
        // Going to the background cancels the progress loop; the second under way is lost, since
        // elapsedSeconds rises only after a whole delay.
        if (!foreground) {
            progressJob?.cancel()
        } else {
            resumeMatch()
        }
    }

    override fun onVisible() {
        setForeground(true)
        refreshMatchInfo()
    }

    override fun onInvisible() {
        setForeground(false)
    }

    override fun release() {
        countdownJob?.cancel()
        progressJob?.cancel()
        callJob?.cancel()
    }

    private fun loadInfo(): InduceInfo =
        RestClient.builder().url("/xchat/video/videoApi/GetInduceInfo").build(InduceInfo::class.java)
            .execute()

    private fun showIdle(info: InduceInfo) {
        countdownJob?.cancel()
        if (info.leftTimes > 0) {
            mode = Mode.STATIC
            view?.showStaticMode()
            view?.setWaitingGirlsNum(info.waitingGirls)
        } else {
            mode = Mode.COUNTDOWN
            view?.showCountDownMode()
            countdownJob = exec {
                while (true) {
                    // Example: next_time 90,000 ms ahead shows 00:01:30; at zero or below the info
                    // is fetched again and this loop stops.
                    val left = info.nextTime - System.currentTimeMillis()
                    withContext(ExecPresenter.mainDispatcher) { view?.setCountdownTime(format(left)) }
                    if (left <= 0) {
                        withContext(ExecPresenter.mainDispatcher) { refreshMatchInfo() }
                        break
                    }
                    delay(1000)
                }
            }
        }
    }

    private fun run(match: InduceMatch) {
        current = match
        // The timer is not started here; onVideoConnected starts it once the video shows.
        elapsedSeconds = 0
        mode = Mode.RUNNING
        connecting = true
        view?.stopLookingAnimation()
        view?.showRunningMode(match)
        view?.showConnectedVideo(match)
    }

    /** One tick a second: the bar grows; a user without VIP is locked out after the preview; at the end, the next. */
    private fun startProgress() {
        progressJob?.cancel()
        // Both are read when the loop starts. Missing info gives 0 and 0, which ends a VIP user's
        // match on the first tick and locks it for one without VIP.
        val total = info?.matchSeconds ?: 0
        val preview = info?.previewSeconds ?: 0
        val width = context.resources.displayMetrics.widthPixels.toLong()
        progressJob = exec {
            while (true) {
                withContext(ExecPresenter.mainDispatcher) {
                    // A Long width keeps the product from overflowing: a 1080 px screen, a 60 s
                    // match and 15 s elapsed give 1080 × 15 / 60 = 270 px. Elapsed time is capped
                    // at the total.
                    view?.setProgressBarWidth(if (total > 0) width * elapsedSeconds.coerceAtMost(total) / total else 0)
                    val match = current
                    // The lock check comes before the end check, so a user without VIP whose
                    // preview is shorter than the match is locked, not moved on.
                    if (match != null && !isVip && elapsedSeconds >= preview && mode == Mode.RUNNING) {
                        mode = Mode.LOCKED
                        view?.showBecomeVipMode(match)
                    }
                }
                if (mode != Mode.RUNNING) {
                    break
                }
                if (elapsedSeconds >= total) {
                    withContext(ExecPresenter.mainDispatcher) {
                        endMatch()
                        refreshMatchInfo()
                    }
                    break
                }
                // elapsedSeconds rises after the wait, so each restart first redraws the current
                // second without counting it.
                delay(1000)
                elapsedSeconds++
            }
        }
    }

    private fun endMatch() {
        progressJob?.cancel()
        connecting = false
        current = null
        mode = Mode.STATIC
        view?.stopVideo()
        view?.clearLocalPreview()
    }

    private fun format(millis: Long): String {
        // Negative time shows as zeros. For example, 3,723,000 ms gives 3723 s, shown as 01:02:03;
        // hours are not wrapped at 24.
        val seconds = (millis.coerceAtLeast(0) / 1000)
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
    }

    private companion object {
        const val NOT_ENOUGH_DIAMONDS = 6024
        const val LOOKING_MS = 2000L
        const val WAIT_MS = 3000L
        const val WAIT_STEPS = 10
        const val RESULT_MS = 1000L
    }
}
