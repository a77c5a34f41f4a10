/*
 * Declares the View callbacks that LureDialog implements, through which it receives cover users,
 * product details, the close action and card taps.
 */
package vchat.contacts.lure

import vchat.common.entity.LureCoverUsers
import vchat.common.entity.ProductInfo
import vchat.common.mvp.ForegroundView

interface LureDialogContract{

    interface View: ForegroundView{


        fun showCoverUsers(list:List<LureCoverUsers>)

        fun onClose()

        fun onLureCardClicked()

        //luckywheel
        fun showWheelButton()

        fun showProduct( product: ProductInfo)
    }


}
