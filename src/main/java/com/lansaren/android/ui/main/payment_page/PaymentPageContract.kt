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
    /**
     * The two showItems overloads separate failure from success by argument type.
     */
    fun showItems(error: ErrorObject)
    fun showItems(response: BuyProductResponse)
    fun showResult(response: PaymentMethodsResponse)
    fun showUserUpdate(error: ErrorObject)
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
