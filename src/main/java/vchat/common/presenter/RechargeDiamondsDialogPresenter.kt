/*
 * Loads the balance from VipManager and the packs from the pay center, each inside exec, and hands
 * the results to the view on the main dispatcher. from is passed through unchanged as a request
 * parameter. Any failure shows a localized toast.
 */
package vchat.common.presenter

import com.google.gson.annotations.SerializedName
import com.innotech.deercommon.bean.base.BaseResponse
import com.kevin.core.http.net.RestClient
import com.kevin.core.http.utils.ToastUtil
import kotlinx.coroutines.withContext
import vchat.common.entity.ProductInfo
import vchat.common.manager.VipManager
import vchat.common.mvp.ExecPresenter
import vchat.common.mvp.ForegroundPresenter
import vchat.common.mvp.LocaleException

/**
 * The user's diamond balance and the diamond packs on sale. Without the packs there is nothing to buy, so a
 * failed load closes the dialog.
 */
class RechargeDiamondsDialogPresenter : ForegroundPresenter<RechargeDiamondsDialogContract.View>() {

    /**
     * The product response as Gson maps it by SerializedName: the packs, and the current balance.
     */
    class DiamondProducts : BaseResponse() {
        @SerializedName("list")
        var list: List<ProductInfo?>? = null

        @SerializedName("diamonds")
        var diamonds: Long = 0
    }

    fun loadDiamondBalance() {
        exec {
            try {
                val info = VipManager.getInstance().getVipInfo()
                withContext(ExecPresenter.mainDispatcher) { view?.updateDiamondBalance(info) }
            } catch (e: Exception) {
                // A failed balance load leaves the dialog open; the toast is the only report.
                withContext(ExecPresenter.mainDispatcher) { ToastUtil.show(LocaleException(e).message) }
            }
        }
    }

    fun loadProducts(from: Int) {
        exec {
            try {
                val products = RestClient.builder()
                    .url("/xchat/paycenter/payCenterApi/GetDiamondProducts")
                    .params("from", from)
                    .build(DiamondProducts::class.java)
                    .execute()
                // The product response carries its own balance, so showing the packs does not wait
                // for loadDiamondBalance.
                withContext(ExecPresenter.mainDispatcher) { view?.showProducts(products.list, products.diamonds) }
            } catch (e: Exception) {
                withContext(ExecPresenter.mainDispatcher) {
                    ToastUtil.show(LocaleException(e).message)
                    view?.close()
                }
            }
        }
    }
}
