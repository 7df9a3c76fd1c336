package com.lansaren.android.model.payment_page

/**
 * One row of the payment page list: an item, or a section standing in for its items.
 */
interface PaymentItem {
    fun getTitle(): String
}
