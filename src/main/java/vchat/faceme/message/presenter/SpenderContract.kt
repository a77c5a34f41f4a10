package vchat.faceme.message.presenter

import vchat.common.entity.response.PayListResponse

interface SpenderContract {
    interface View {
        /** page: a load from the start, which replaces the list. */
        fun onPayListLoaded(response: PayListResponse?, page: Boolean)

        fun onLoadFinished()
    }
}
