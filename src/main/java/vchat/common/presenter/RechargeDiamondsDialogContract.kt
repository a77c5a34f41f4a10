/*
 * The calls RechargeDiamondsDialogPresenter makes on its dialog: closing it, showing the balance,
 * and listing the packs together with the balance.
 */
package vchat.common.presenter

import vchat.common.entity.ProductInfo
import vchat.common.manager.VipManager

interface RechargeDiamondsDialogContract {

    interface View {
        fun close()

        fun updateDiamondBalance(info: VipManager.VipInfo?)

        fun showProducts(list: List<ProductInfo?>?, balance: Long)
    }
}
