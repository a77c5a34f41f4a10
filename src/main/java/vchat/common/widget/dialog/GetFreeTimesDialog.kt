/*
 * Shows a dialog that the user cannot close by tapping outside it. The dialog runs a presenter
 * countdown and, when the countdown ends, tells the Listener that free match times are granted.
 * While the countdown runs, the user can watch an ad, either an interstitial or a reward ad chosen
 * at random from the configured probability; a successful ad calls presenter.halfTime. The user
 * can also open the VIP center or close the dialog. The countdown starts in onViewCreated and
 * stops in onDismiss, and the pulse animation on the ad button is cancelled in onDestroyView.
 * Config and listener are set only by the two-argument constructor; with the no-argument one both
 * stay null, so the listener calls are skipped and adChance stays 0.
 */
package vchat.common.widget.dialog

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.kevin.core.utils.LogUtil
import vchat.common.R
import vchat.common.ad.had.HellowAdManager
import vchat.common.ad.interstitial.InterstitialAdManager
import vchat.common.ad.reward.RewardAdManager
import vchat.common.analytics.Analytics
import vchat.common.entity.matchvideo.MatchConfig
import vchat.common.manager.LocalH5Provider
import vchat.common.mvp.CenterFragmentDialog
import vchat.common.presenter.VideoMatchTimesPresenter
import vchat.common.presenter.VideoMatchViewContract
import vchat.common.util.StringUtil
import vchat.common.widget.AdGetFreeView
import vchat.common.widget.CommonToast
import vchat.common.widget.TimeCountView

class GetFreeTimesDialog() : CenterFragmentDialog<VideoMatchTimesPresenter>(),
    VideoMatchViewContract.View {

    private var listener: Listener? = null

    private var config: MatchConfig? = null

    /**
     * Compared with a random draw on each ad click. Draws above it go to the interstitial, so at 0
     * every draw of 1 or more shows the interstitial.
     */
    private var adChance = 0

    /**
     * Held so onDestroyView can cancel the repeating pulse.
     */
    private var pulseAnimator: ValueAnimator? = null

    constructor(config: MatchConfig, listener: Listener) : this() {

        this.config = config

        this.listener = listener

        // Logs an analytics event each time the dialog is built with a config and a listener.
        Analytics.Companion.getInstance().logEvent("1034")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_get_free_times, null)
    }

    override fun createPresenter(): VideoMatchTimesPresenter {
        return VideoMatchTimesPresenter()
    }

    override fun isCancelableOutside(): Boolean {
        return false
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Stops the presenter's countdown whichever path dismissed the dialog: close, VIP, a
        // reward ad closing, or the countdown ending.
        presenter.stopCountdown()
    }

    override fun onDestroyView() {
        pulseAnimator?.cancel()
        pulseAnimator = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<AdGetFreeView>(R.id.to_ad)
            .setTitle(getString(R.string.half_the_time))
        requireView().findViewById<AdGetFreeView>(R.id.to_ad).setLeftCount(0)

        // Close notifies the listener through onCloseClicked, not onFreeTimesGranted, and then
        // dismisses.
        requireView().findViewById<AppCompatImageView>(R.id.iv_close).setOnClickListener {
            listener?.onCloseClicked()
            dismiss()
        }

        // Scales the ad button between 1.1 and 0.9. Duration, infinite repeat and reverse mode are
        // applied inside the update callback. The button is looked up through the nullable view,
        // so an update after the view is gone changes nothing.
        val valueAnimator = ObjectAnimator.ofFloat(1.1f, 0.9f)
        valueAnimator.addUpdateListener {
            val animator = it.setDuration(300)
            animator.repeatCount = ObjectAnimator.INFINITE
            valueAnimator.repeatMode = ValueAnimator.REVERSE
            if (it.animatedValue is Float) {
                this@GetFreeTimesDialog.view?.findViewById<AdGetFreeView>(R.id.to_ad)?.apply {
                    scaleX = it.animatedValue as Float
                    scaleY = it.animatedValue as Float
                }
            }
        }
        pulseAnimator = valueAnimator
        valueAnimator.start()

        presenter.startCountdown()

        // Fills in the number of free times from config.rewardFreeTimes.
        requireView().findViewById<AppCompatTextView>(R.id.tips).text = getString(R.string.finish_the_countdown,config?.rewardFreeTimes.toString())

        // chance out of 10 that the reward ad is shown instead of the interstitial
        config?.run {
            // Integer division: an adProbability of 35 gives 3, so a draw of 3 or less shows the
            // reward ad and a draw above 3 shows the interstitial.
            adChance = adProbability / 10
        }

        // Logs an event, opens the VIP center with a source query, and closes the dialog; the
        // countdown is then stopped by onDismiss.
        requireView().findViewById<AppCompatTextView>(R.id.be_vip).setOnClickListener {
            Analytics.Companion.getInstance().logEvent("136")
            LocalH5Provider.getInstance().openVipCenter(context, getString(R.string.vip_center),"?from=31")
            dismiss()
        }

        requireView().findViewById<AdGetFreeView>(R.id.to_ad).setOnClickListener {
            Analytics.Companion.getInstance().logEvent("1030")
            if (StringUtil.randomInt(1, 10) > adChance){
                showInterstitialAd()
            }else{
                showRewardAd()
            }
        }

    }

    /**
     * On this path the time is halved as soon as the ad is shown, not when it closes, and closing
     * with code 42 preloads the next interstitial. The failure toast is shown only while the
     * fragment is added, because getString needs an attached fragment.
     */
    private fun showInterstitialAd() {
        HellowAdManager.getInstance().showInterstitial(context, 42, object : InterstitialAdManager.IInterstitialListener {
            override fun onAdLoaded(code: Int) {
                LogUtil.debug("jdoe", code.toString())
            }

            override fun onAdFailed(code: Int) {
                LogUtil.debug("jdoe", code.toString())
                if (isAdded) CommonToast.show(getString(R.string.video_flied))
            }

            override fun onAdClosed(code: Int) {
                LogUtil.debug("jdoe", code.toString())
                if (42 == code) {
                    InterstitialAdManager.getInstance().loadAd(42)
                }
            }

            override fun onAdShown(code: Int) {
                presenter.halfTime()
                LogUtil.debug("jdoe", code.toString())
            }
        })
    }

    /**
     * The button shows a spinner while the ad loads, and the spinner is hidden on every failure
     * and on close. The time is halved only when onRewarded reports true. Closing the ad preloads
     * the next reward ad and dismisses the dialog.
     */
    private fun showRewardAd() {
        HellowAdManager.getInstance().showRewardAd(context, 21, object : RewardAdManager.IRewardAd {
            override fun onAdLoading(code: Int) {
                view?.findViewById<AdGetFreeView>(R.id.to_ad)?.showLoading()
            }

            override fun onAdShowFailed(code: Int) {
                view?.findViewById<AdGetFreeView>(R.id.to_ad)?.hideLoading()
                if (isAdded) CommonToast.show(getString(R.string.video_flied))
            }

            override fun onAdClosed(code: Int) {
                view?.findViewById<AdGetFreeView>(R.id.to_ad)?.hideLoading()
                RewardAdManager.getInstance().loadAd(context, 21)
                dismiss()
            }

            override fun onRewarded(rewarded: Boolean, rewardId: String, code: Int) {
                if (rewarded) {
                    presenter.halfTime()
                }
            }

            override fun onFailed(position: Int) {
                view?.findViewById<AdGetFreeView>(R.id.to_ad)?.hideLoading()
            }

        })
    }

    /**
     * Left empty because this dialog shows no match counts.
     */
    override fun showLeftMatchCounts(count: Int, agreeVideoCall: Boolean) {
    }

    /**
     * The countdown finished: grant the free times through the listener, then close.
     */
    override fun onCountdownEnd() {
        listener?.onFreeTimesGranted()
        dismiss()
    }

    override fun updateCountdown(time: Long) {
        // Each tick from the presenter passes the remaining time to the countdown view.
        requireView().findViewById<TimeCountView>(R.id.countdown).updateTime(time)
    }

    interface Listener {
        
        fun onFreeTimesGranted()

        fun onCloseClicked()

    }

}
