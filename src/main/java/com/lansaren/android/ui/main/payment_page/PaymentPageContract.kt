package com.lansaren.android.ui.main.payment_page

import com.lansaren.android.Refreshable
import com.lansaren.android.data.api.error.ErrorObject
import com.lansaren.android.data.api.response.BuyProductResponse
import com.lansaren.android.data.api.response.PaymentMethodsResponse

/**
 * Pairs the payment page view with its presenter.
 */
interface PaymentPageContract {

  interface View {
    fun showPoints(points: Int)
    fun showError(error: ErrorObject)
    fun showUserUpdate(response: BuyProductResponse)
    fun showItems(response: PaymentMethodsResponse)
    fun showResult(error: ErrorObject)
    fun hideLoading()
    fun showLoading()
  }

  interface Presenter : Refreshable {
    fun reload()
    fun setSelectedTab(selectedTab: Int)
    fun setLoginData(userId: String, userToken: String)
    fun setLoading(loading: Boolean)
    fun getCurrentTab(): Int
  }

}
