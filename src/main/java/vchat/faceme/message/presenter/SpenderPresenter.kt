/*
 * Pages through the pay-center spender list. Each call sends the caller's cursor as last_pay_time
 * and passes the page to the view together with the caller's fromStart flag. On failure the
 * inherited error handling runs first, then onLoadFinished tells the view the load has ended.
 */
package vchat.faceme.message.presenter

import com.kevin.core.http.net.RestClient
import vchat.common.entity.response.PayListResponse
import vchat.common.mvp.ExecPresenter
import vchat.common.mvp.ForegroundPresenter
import vchat.common.mvp.LocaleException

class SpenderPresenter : ForegroundPresenter<SpenderContract.View>() {

    /** The page of orders paid before the cursor (0: from the latest). */
    fun loadPayList(cursor: Long, fromStart: Boolean) {
        exec(object : ExecPresenter.Exec<PayListResponse>(false) {
            override fun doInBackground(): PayListResponse {
                return RestClient.builder().url("/xchat/paycenter/payCenterApi/GetSpenderList")
                    .params("last_pay_time", cursor)
                    .build(PayListResponse::class.java).execute()
            }

            override fun onSuccess(result: PayListResponse) {
                view?.onPayListLoaded(result, fromStart)
            }

            // There is no onPayListLoaded on failure, so the list the view holds is left as it
            // was.
            override fun onError(error: LocaleException) {
                super.onError(error)
                view?.onLoadFinished()
            }
        })
    }
}
