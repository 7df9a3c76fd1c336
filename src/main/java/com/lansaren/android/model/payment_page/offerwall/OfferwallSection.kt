/*
 * A payment-page section of OfferwallItem rows: the superclass gets a factory for empty rows and
 * OfferwallItem.CREATOR, and this class adds isActive and getButtonText as aliases of isAvailable
 * and getActionText.
 */
package com.lansaren.android.model.payment_page.offerwall

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.lansaren.android.model.payment_page.PaymentRowSection

/**
 * Section of offerwalls.
 */
class OfferwallSection() : PaymentRowSection<OfferwallItem>({ OfferwallItem() }, OfferwallItem.CREATOR) {
    val isActive get() = isAvailable

    fun getButtonText(context: Context) = getActionText(context)

    // Fills a freshly made empty section from the Parcel; CREATOR uses this constructor.
    constructor(source: Parcel) : this() {
        readFromParcel(source)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OfferwallSection> = object : Parcelable.Creator<OfferwallSection> {
            override fun createFromParcel(source: Parcel): OfferwallSection = OfferwallSection(source)
            override fun newArray(size: Int): Array<OfferwallSection?> = arrayOfNulls(size)
        }
    }
}
