/*
 * A payment-page section whose rows are InfoItem objects; it passes its superclass a factory for
 * empty InfoItem rows plus InfoItem.CREATOR, adds only aliases over isAvailable and getActionText,
 * and can be rebuilt from a Parcel.
 */
package com.lansaren.android.model.payment_page.info

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.lansaren.android.model.payment_page.PaymentRowSection

/**
 * Section of info links.
 */
class InfoSection() : PaymentRowSection<InfoItem>({ InfoItem() }, InfoItem.CREATOR) {
    val enabled get() = isAvailable

    fun getPrice(context: Context) = getActionText(context)

    // Starts from an empty section and lets readFromParcel fill it; CREATOR relies on this.
    constructor(source: Parcel) : this() {
        readFromParcel(source)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<InfoSection> = object : Parcelable.Creator<InfoSection> {
            override fun createFromParcel(source: Parcel): InfoSection = InfoSection(source)
            override fun newArray(size: Int): Array<InfoSection?> = arrayOfNulls(size)
        }
    }
}
