/*
 * Forwards payment calls to the provider's api. The payment method lists and product purchases
 * come back as they are, while the reply for watched ads is cut down to its count.
 */
package com.lansaren.android.data.repository

import android.content.Context
import com.lansaren.android.data.api.response.BuyProductResponse
import com.lansaren.android.data.api.response.PaymentMethodsResponse
import com.lansaren.android.util.ViewUtils
import io.reactivex.Single

class PurchaseRepository(context: Context) {

    /**
     * Unlike CaseRepository, this accepts any Context, with no Activity cast.
     */
    private val api = ViewUtils.getProvider(context).api

    fun loadPurchaseMethods(): Single<PaymentMethodsResponse> {
        return api.fetchPaymentMethods()
    }

    fun purchaseProduct(sku: String, receipt: String): Single<BuyProductResponse> {
        return api.buyProduct(sku, receipt)
    }

    fun addPointsForWatchedAds(): Single<Int> {
        return api.addPointsForWatchedAds().map(CountMapper)
    }
}
