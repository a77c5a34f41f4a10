/*
 * A centered dialog that shows a product's display price on its action button. Tapping the price
 * opens RoomPayListDialog for the same product with source "35" and then closes this dialog, while
 * the close icon only dismisses it.
 */
package vchat.common.widget.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import vchat.common.R
import vchat.common.entity.ProductInfo
import vchat.common.mvp.CenterFragmentDialog
import vchat.common.mvp.ForegroundPresenter
import vchat.common.mvp.ForegroundView

class VipExclusiveDialog : CenterFragmentDialog<ForegroundPresenter<ForegroundView>> {
    private var productInfo: ProductInfo? = null

    constructor() : super()

    constructor(productInfo: ProductInfo?) : super() {
        this.productInfo = productInfo
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.vip_exlusive_dialog, null, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val price = view.findViewById<AppCompatTextView>(R.id.tv_action)
        price.text = productInfo?.display_country_price
        view.findViewById<View>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        price.setOnClickListener {
            // The pay list is shown through the parent fragment manager before this dialog
            // dismisses itself.
            RoomPayListDialog(productInfo, "35").showDialog(parentFragmentManager)
            dismiss()
        }
    }
}
