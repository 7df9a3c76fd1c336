package com.lansaren.android.model.payment_page

import android.os.Parcelable

/**
 * A group of payment items. Grouped sections are listed as one row that opens PaymentPageActivity.
 */
interface PaymentSection : PaymentItem, Parcelable {
    fun getItems(): List<PaymentItem>

    /**
     * The rows this section adds to the list: itself when grouped, otherwise its items.
     */
    fun getVisibleItems(): List<PaymentItem>

    fun hasItems(): Boolean
}
