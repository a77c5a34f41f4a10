/*
 * Runs an incoming voice-call screen: it plays a ring, shows the caller's avatar and a waiting
 * tip, and offers reject and accept buttons. The presenter drives it through the View callbacks:
 * showVideoItem sets the nickname, updateCallTime refreshes the tip and closes the screen at
 * 60000, showProduct supplies what the recharge dialog needs, and onBindView and showCallEnd
 * manage the video container. Accepting or tapping the video opens a recharge dialog rather than
 * joining a call. onCreate sets the call status, registers with EventBus and starts the ring;
 * onDestroy undoes each of these.
 */
package vchat.video.activity

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.alibaba.android.arouter.facade.annotation.Route
import com.innotech.deercommon.utils.StatusBarUtil
import com.kevin.core.imageloader.FaceImageView
import com.kevin.core.imageloader.OnImageLoadedListener
import com.kevin.core.utils.DateUtil
import com.kevin.core.utils.LogUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import vchat.common.analytics.Analytics
import vchat.common.entity.ProductInfo
import vchat.common.entity.response.ConfigInfo
import vchat.common.manager.ConfigManager
import vchat.common.manager.VipChangeEvent
import vchat.common.mvp.ForegroundActivity
import vchat.common.provider.ProviderFactory
import vchat.common.util.VoicePlayerUtil
import vchat.common.widget.CommonToast
import vchat.common.widget.dialog.RoomPayListDialog
import vchat.common.widget.main.MyFrameLayout
import vchat.video.R
import vchat.video.contract.VoiceCallContract
import vchat.video.presenter.VoiceCallPresenter

@Route(path = "/video/voice_call")
class VoiceCallActivity : ForegroundActivity<VoiceCallPresenter>(), VoiceCallContract.View {


    /**
     * Builds a header view showing the product's diamond count and real price, then shows
     * RoomPayListDialog with that header and the product.
     */
    private fun showRechargeDialog() {
        // A tap before the product arrives opens the dialog when it does.
        if (productInfo == null) {
            rechargePending = true
            return
        }

        val pay_top_view = layoutInflater.inflate(R.layout.view_voice_call_pay_topview, null)
        var diamondView = pay_top_view.findViewById<AppCompatTextView>(R.id.num_diamond)
        diamondView.text = productInfo?.diamond.toString()

        var realPriceView = pay_top_view.findViewById<AppCompatTextView>(R.id.real_price)
        realPriceView.text = getString(R.string.real_price_text, productInfo?.real_price.toString())
        val payDialog = RoomPayListDialog(productInfo, "55", pay_top_view)
        payDialog.showDialog(supportFragmentManager)

        // nickname is only set once showVideoItem has run, so no toast appears before the caller
        // is known.
        if (nickname != null) {
            CommonToast.show(getString(R.string.diamond_insufficent1))
        }
    }

    /**
     * Runs before setContentView in onCreate. FLAG_SECURE blocks screenshots of the call screen,
     * and FLAG_KEEP_SCREEN_ON stops the screen sleeping while it rings.
     */
    private fun setupWindowFlags() {
        setScreenMode(3)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        val sdkInt = Build.VERSION.SDK_INT
        // On API 21 and up, content is laid out behind a transparent status bar. On 19 and 20 a
        // translucent status bar is used instead. Below 19 nothing changes. onCreate later pads
        // the root by the status bar height to make room for it.
        if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
            val decorView = window.decorView
            val option =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            decorView.systemUiVisibility = option
            window.statusBarColor = Color.TRANSPARENT
        } else if (sdkInt >= Build.VERSION_CODES.KITKAT) {
            val localLayoutParams = window.attributes
            // The OR keeps every flag already set on the window.
            localLayoutParams.flags =
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or localLayoutParams.flags

        }
    }

    /**
     * Set by showProduct. It stays null until then, and showRechargeDialog returns early while it
     * is null.
     */
    private var productInfo: ProductInfo? = null
    private var rechargePending = false

    /**
     * Caller name from showVideoItem. While it is null, the tip text and the toasts that use it
     * are skipped.
     */
    private var nickname: String? = null

    override fun showVideoItem(videoItem: ConfigInfo.VideoItemBean) {
        val faceImageView = findViewCached(R.id.face_image_view) as FaceImageView
        faceImageView.setOnImageLoadedListener(object : OnImageLoadedListener {
            override fun onImageLoadFailed(throwable: Throwable) {}

            // The white circle background is added only after a successful load. A failed load
            // leaves the view without it.
            override fun onImageLoaded(width: Int, height: Int) {
                findViewById<ImageView>(R.id.face_image_view).background = ContextCompat.getDrawable(
                    baseContext,
                    R.drawable.common_shape_white_circle
                )
            }
        })
        // Clears any earlier image, so a repeated call does not briefly show the previous caller.
        faceImageView.reset()
        faceImageView.loadImage(videoItem.avatar)
        nickname = videoItem.nickname
    }

    override fun showCallEnd() {
        findViewById<MyFrameLayout>(R.id.video_view).removeAllViews()
        findViewById<MyFrameLayout>(R.id.video_view).visibility = View.GONE
    }

    override fun showProduct(product: ProductInfo) {
        productInfo = product
        if (rechargePending) {
            rechargePending = false
            showRechargeDialog()
        }
    }

    /**
     * Removing first keeps at most one child in the container.
     */
    override fun onBindView(view: View) {
        findViewById<MyFrameLayout>(R.id.video_view).removeAllViews()
        findViewById<MyFrameLayout>(R.id.video_view).addView(view)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupWindowFlags()
        setContentView(R.layout.activity_voice_call)
        if (StatusBarUtil.hasNavigationBar(this)) {
            val navigationBarHeight = StatusBarUtil.getNavigationBarHeight(this)
            // The spacer's height is set to the navigation bar height so the buttons sit above
            // that bar.
            val navigationSpacer = this.findViewById<View>(R.id.navigation)
            val params = navigationSpacer.layoutParams
            params.height = navigationBarHeight
        }
        val rootView = findViewById<ConstraintLayout?>(R.id.rootView)
        rootView?.setPadding(0, StatusBarUtil.getStatusBarHeight(baseContext), 0, 0)

        // Needed for vipChange to receive events. This is paired with unregister in onDestroy.
        EventBus.getDefault().register(this)
        // Reject stops the ring and closes the screen. onDestroy then clears the call status.
        findViewById<AppCompatImageView>(R.id.iv_reject).setOnClickListener {
            Analytics.getInstance().logEvent("558")
            CommonToast.show(getString(R.string.you_reject_call))
            VoicePlayerUtil.getInstance().stop()
            this@VoiceCallActivity.finish()
        }
        findViewById<AppCompatImageView>(R.id.iv_accept).setOnClickListener {
            Analytics.getInstance().logEvent("556")
            showRechargeDialog()
        }
        findViewById<MyFrameLayout>(R.id.video_view).setOnClickListener {
            Analytics.getInstance().logEvent("557")
            showRechargeDialog()
        }
        VoicePlayerUtil.getInstance().play(baseContext, R.raw.ring_in)
        Analytics.getInstance().logEvent("555")
        val callProvider = ProviderFactory.getInstance().getCallProvider()
        // The status stays true for the life of this screen. onDestroy sets it back to false.
        callProvider.setCallStatus(true)
        presenter.initData()
        presenter.startVideo()
        val induceVideo = ConfigManager.getInstance().getConfig().commonConfig.induceVideo
        // If induceVideo has no productId, no product is fetched and the recharge dialog does not
        // open.
        induceVideo?.productId?.let {
            presenter.fetchProductInfo(it.toInt())
        }
    }


    /**
     * Undoes onCreate: it stops the ring, clears the call status, releases the presenter and
     * unregisters from EventBus.
     */
    override fun onDestroy() {
        super.onDestroy()
        VoicePlayerUtil.getInstance().stop()
        val callProvider = ProviderFactory.getInstance().getCallProvider()
        callProvider.setCallStatus(false)
        presenter.release()
        EventBus.getDefault().unregister(this)
    }

    override fun createPresenter(): VoiceCallPresenter? {
        return VoiceCallPresenter()
    }

    /**
     * Delivered on the main thread, so it can show a toast and finish directly. Any VipChangeEvent
     * closes the screen, whatever it carries.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun vipChange(event: VipChangeEvent?) {
        LogUtil.debug("mira_voice_call", "VipChangeEvent")
        if (nickname != null) {
            CommonToast.show(getString(R.string.name_cancelled, nickname))
        }
        finish()
    }

    /**
     * The tip shows the value formatted by DateUtil. For example, 59999 keeps the screen open,
     * while 60000 shows the cancelled toast (if a nickname is known) and finishes.
     */
    override fun updateCallTime(timeout: Long) {
        if (nickname != null) {
            findViewById<TextView>(R.id.tv_tips).text =
                getString(R.string.name_waiting, nickname, DateUtil.formatDuration(
                    timeout, false))
        }
        if (timeout >= 60 * 1000) {
            if (nickname != null) {
                CommonToast.show(getString(R.string.name_cancelled, nickname))
            }
            this@VoiceCallActivity.finish()
        }
    }

    /**
     * Created on first use by findViewCached.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * getOrPut also recomputes when the stored value is null. So an id with no view is looked up
     * again on every call, while a found view is returned from the map.
     */
    fun findViewCached(viewId: Int): View? {
        if (viewCache == null) viewCache = HashMap()
        return viewCache!!.getOrPut(viewId) { findViewById(viewId) }
    }

}
