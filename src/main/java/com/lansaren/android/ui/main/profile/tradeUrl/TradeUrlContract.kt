/*
 * Couples the trade URL screen to its presenter: the view takes loading, keyboard, error and
 * success calls, and the presenter submits a URL and can be refreshed.
 */
package com.lansaren.android.ui.main.profile.tradeUrl

import com.lansaren.android.Refreshable
import com.lansaren.android.data.api.error.ErrorObject

interface TradeUrlContract {

    interface View2 {

        fun showError(errorObject: ErrorObject)

        fun onTradeUrlSaved()

        fun showLoading()

        fun hideLoading()

        fun hideKeyboard()
    }

    interface Presenter : Refreshable {

        fun submitTradeUrl(tradeUrl: String)
    }
}
