package vchat.faceme.message.presenter

import vchat.common.entity.response.PayListResponse

interface SpenderContract {
    interface View {
        /** fromStart: a load from the start, which replaces the list. */
        fun onPayListLoaded(response: PayListResponse?, fromStart: Boolean)

        fun onLoadFinished()
    }
}
