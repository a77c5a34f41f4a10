/*
 * Shows a lure offer dialog that LureDialogPresenter drives through the LureDialogContract.View
 * callbacks. Once the view exists, the dialog sets its click handlers and asks the presenter to
 * load data. The presenter's callbacks then fill the sale button, the diamond count and up to
 * three video cards, or show a pulsing wheel button. Tapping the sale button or a card opens a
 * purchase list for the lure's product and records the lure in LureManager, and dismissing the
 * dialog clears that record. All view lookups go through a cache keyed by view id, which is
 * emptied when the view is destroyed.
 */
package vchat.contacts.lure

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import vchat.common.analytics.Analytics
import vchat.common.entity.LureCoverUsers
import vchat.common.entity.LureInfo
import vchat.common.entity.ProductInfo
import vchat.common.lure.LureManager
import vchat.common.manager.ConfigManager
import vchat.common.manager.LocalH5Provider
import vchat.common.manager.UserManager
import vchat.common.mvp.BaseFragmentDialog
import vchat.common.widget.HomeLureSaleBtn
import vchat.common.widget.LureVideoCardView
import vchat.common.widget.dialog.RoomPayListDialog
import vchat.contacts.R

class LureDialog constructor(info: LureInfo?) : BaseFragmentDialog<LureDialogPresenter>(),
        LureDialogContract.View {

    /**
     * Created on first lookup and emptied in onDestroyView, so views from a destroyed hierarchy
     * are never handed out again.
     */
    private var viewCache: HashMap<Int, View?>? = null
    private var lureInfo: LureInfo? = info

    /**
     * The no-argument form leaves lureInfo null, and onViewCreated then dismisses the dialog at
     * once.
     */
    constructor() : this(null)

    // 显示购买框
    private fun showPayDialog(fromBtn : Boolean) {
        // Runs before the product check, so the lure is recorded even when no purchase list opens;
        // onDismiss clears it.
        LureManager.getInstance().setShowingLure(lureInfo)

        val product = lureInfo?.product ?: return
        activity?.apply {
            RoomPayListDialog(product, "58").also { dialog ->
                dialog.setCallBack(object : RoomPayListDialog.CallBack {
                    override fun onCancel() {
                        // Only the sale button passes true, so cancelling a purchase opened from a
                        // video card or onLureCardClicked is never reported to the presenter.
                        if (fromBtn) {
                            presenter?.onPayCancelled()
                        }
                    }
                })
            }.showDialog(supportFragmentManager)
        }
    }

    private fun animateWheelButton() {
        // Returns early when there is no view yet or the layout has no wheel button.
        findChildView(R.id.btn_wheel) ?: return

        (findChildView(R.id.btn_wheel) as FrameLayout).visibility = View.VISIBLE
        (findChildView(R.id.btn) as HomeLureSaleBtn).visibility = View.INVISIBLE
        // Scales from 1 to 0.8 over 300 ms, then back, and repeats forever, so one full pulse
        // takes 600 ms.
        ObjectAnimator.ofFloat(1f, 0.8f).apply {
            duration = 300
            addUpdateListener {
                val v = it.animatedValue as? Float
                v ?: return@addUpdateListener

                // After onDestroyView the lookup returns null, because the cache is empty and
                // there is no root view, so the animator stops itself here.
                if (findChildView(R.id.btn_wheel) != null) {
                    (findChildView(R.id.btn_wheel) as FrameLayout).scaleX = v
                    (findChildView(R.id.btn_wheel) as FrameLayout).scaleY = v
                } else {
                    this.removeAllListeners()
                    this.cancel()
                }
            }
            this.repeatCount = ValueAnimator.INFINITE
            this.repeatMode = ValueAnimator.REVERSE
            this.start()
        }
    }

    override fun showProduct(product: ProductInfo) {
        (findChildView(R.id.btn) as HomeLureSaleBtn).setPrice(product)
        (findChildView(R.id.tv_diamond) as AppCompatTextView).setText("${product.diamond}")

        // Makes the sale button pulse the same way as the wheel button, 1 to 0.8 and back every
        // 600 ms, until its view is gone.
        ObjectAnimator.ofFloat(1f, 0.8f).apply {
            duration = 300
            addUpdateListener {
                val v = it.animatedValue as? Float
                v ?: return@addUpdateListener

                if (findChildView(R.id.btn) != null) {
                    (findChildView(R.id.btn) as HomeLureSaleBtn).scaleX = v
                    (findChildView(R.id.btn) as HomeLureSaleBtn).scaleY = v
                } else {
                    this.removeAllListeners()
                    this.cancel()
                }
            }
            this.repeatCount = ValueAnimator.INFINITE
            this.repeatMode = ValueAnimator.REVERSE
            this.start()
        }


    }

    override fun createPresenter() = LureDialogPresenter(lureInfo)


    override fun showCoverUsers(list: List<LureCoverUsers>) {
        // Fills the first three users into cards one to three in order. Extra users are ignored,
        // and cards without a matching user keep their old data.
        list.getOrNull(0)?.also { userInfo ->
            (findChildView(R.id.video_1) as LureVideoCardView).setData(userInfo)
        }
        list.getOrNull(1)?.also { userInfo ->
            (findChildView(R.id.video_2) as LureVideoCardView).setData(userInfo)
        }
        list.getOrNull(2)?.also { userInfo ->
            (findChildView(R.id.video_3) as LureVideoCardView).setData(userInfo)
        }
    }


    override fun shouldCloseOnOutsideTouch() = false


    override fun onClose() {
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate so the style is in place before the dialog window is built.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.lure_dialog_theme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.lure_dialog_layout, null)
    }


    override fun onDismiss(dialog: DialogInterface) {
        // Clears the recorded lure before the base class handles the dismissal.
        LureManager.getInstance().setShowingLure(null)
        super.onDismiss(dialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (findChildView(R.id.title) as TextView).typeface = ConfigManager.getInstance().typeface
        (findChildView(R.id.control) as ImageView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The close button dismisses directly unless the wheel button is visible, which
                // happens only after showWheelButton. It also dismisses directly when the user
                // type is 2; otherwise the presenter decides what closing does.
                var isBtnWheel = (findChildView(R.id.btn_wheel) as FrameLayout?)?.visibility == View.VISIBLE
                if (!isBtnWheel || UserManager.getInstance().userInfo.type == 2) {
                    dismiss()
                } else {
                    presenter.onCloseWithWheel()
                }
            }
        })
        (findChildView(R.id.refresh) as TextView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                presenter.refresh()
            }
        })

        // Called after the close and refresh handlers are set but before the sale, card and wheel
        // handlers.
        presenter.loadData()
        (findChildView(R.id.btn) as HomeLureSaleBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                showPayDialog(true)
            }
        })

        (findChildView(R.id.video_1) as LureVideoCardView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                showPayDialog(false)
            }
        })

        (findChildView(R.id.video_2) as LureVideoCardView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                showPayDialog(false)
            }
        })

        (findChildView(R.id.video_3) as LureVideoCardView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                showPayDialog(false)
            }
        })

        (findChildView(R.id.btn_wheel) as FrameLayout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Opens the configured lucky-wheel page and then closes the dialog.
                LocalH5Provider.getInstance().openWebPage(context, ConfigManager.getInstance().config.h5.luckyWheel, "111")
                dismiss()
            }
        })

        Analytics.Companion.getInstance().logEvent("123")

        // Runs last, so the handlers are already set and the presenter has already been asked to
        // load data before a dialog with no lure closes.
        if (lureInfo == null) {
            dismiss()
        }

    }


    override fun onLureCardClicked() {
        showPayDialog(false)
    }

    override fun showWheelButton() {
        animateWheelButton()
    }

    /**
     * 清理View缓存
     */
    fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * 获取子容器View
     *
     * @param viewId view id
     */
    fun findChildView(viewId: Int): View? {
        // On a cache miss the view is looked up in the root and the result is stored. A stored
        // null counts as a miss, so that id is looked up again next time.
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![viewId]
        if (view == null) {
            val root = this.view ?: return null
            view = root.findViewById(viewId)
            viewCache!![viewId] = view
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

}
