package com.lansaren.android.model.payment_page.purchase

import android.os.Parcel
import android.os.Parcelable
import com.lansaren.android.model.payment_page.PaymentRow

/**
 * In-app product; its "name" is the store's product id (sku). The store price is filled in once the store answers.
 */
class PurchaseItem() : PaymentRow() {
    var price = ""
    val sku get() = name
    val productId get() = name

    constructor(source: Parcel) : this() {
        readFromParcel(source)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PurchaseItem> = object : Parcelable.Creator<PurchaseItem> {
            override fun createFromParcel(source: Parcel): PurchaseItem = PurchaseItem(source)
            override fun newArray(size: Int): Array<PurchaseItem?> = arrayOfNulls(size)
        }
    }
}
