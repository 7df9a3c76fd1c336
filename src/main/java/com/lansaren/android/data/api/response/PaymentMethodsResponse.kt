/*
 * Two lists of payment methods, purchase and other, each defaulting to an empty list.
 */
package com.lansaren.android.data.api.response

import com.lansaren.android.model.payment_page.PaymentItem

class PaymentMethodsResponse(
    val purchaseMethods: ArrayList<PaymentItem> = arrayListOf(),
    val otherMethods: ArrayList<PaymentItem> = arrayListOf()
)
