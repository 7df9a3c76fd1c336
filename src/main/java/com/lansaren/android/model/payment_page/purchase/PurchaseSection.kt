/*
 * A payment-page section of PurchaseItem rows. It adds no members of its own, only a factory for
 * empty rows and PurchaseItem.CREATOR for its superclass.
 */
package com.lansaren.android.model.payment_page.purchase

import android.os.Parcel
import android.os.Parcelable
import com.lansaren.android.model.payment_page.PaymentRowSection

/**
 * Section of in-app products.
 */
class PurchaseSection() : PaymentRowSection<PurchaseItem>({ PurchaseItem() }, PurchaseItem.CREATOR) {

    // Builds an empty section first and then lets readFromParcel fill it; CREATOR goes through
    // here.
    constructor(source: Parcel) : this() {
        readFromParcel(source)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PurchaseSection> = object : Parcelable.Creator<PurchaseSection> {
            override fun createFromParcel(source: Parcel): PurchaseSection = PurchaseSection(source)
            override fun newArray(size: Int): Array<PurchaseSection?> = arrayOfNulls(size)
        }
    }
}
