/*
 * Declares the payment page's view–presenter contract. The View exposes display callbacks for
 * points, payment items, purchase verification or errors, and loading state. The Presenter is also
 * Refreshable and offers loading payment methods, verifying a purchase by SKU and receipt, adding
 * points, and reading the current total.
 */
package com.lansaren.android.ui.main.payment_page

import com.lansaren.android.Refreshable
import com.lansaren.android.data.api.error.ErrorObject
import com.lansaren.android.data.api.response.BuyProductResponse
import com.lansaren.android.data.api.response.PaymentMethodsResponse

interface PaymentPageContract {

  interface View {
    fun showPoints(points: Int)
    fun showError(error: ErrorObject)
    fun showPurchaseVerified(response: BuyProductResponse)
    fun showItems(response: PaymentMethodsResponse)
    fun showPurchaseError(error: ErrorObject)
    fun hideLoading()
    fun showLoading()
  }

  interface Presenter : Refreshable {
    fun addPointsForWatchedAd()
    fun addPoints(points: Int)
    fun verifyPurchase(sku: String, receipt: String)
    fun loadPaymentMethods(showProgress: Boolean)
    fun getPoints(): Int
  }

}
