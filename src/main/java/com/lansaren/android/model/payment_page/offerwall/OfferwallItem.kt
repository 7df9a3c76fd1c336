/*
 * One offerwall row of the payment page: it maps its name to an OfferwallType and aliases
 * isAvailable and getActionText, and CREATOR rebuilds it from a Parcel through readFromParcel.
 */
package com.lansaren.android.model.payment_page.offerwall

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.lansaren.android.model.payment_page.OfferwallType
import com.lansaren.android.model.payment_page.PaymentRow

/**
 * One offerwall network, named by the item's "name".
 */
class OfferwallItem() : PaymentRow() {
    val isActive get() = isAvailable
    /**
     * Compares name with every constant's name, ignoring case, and takes the first match, so
     * "unknown" or "Unknown" both give UNKNOWN; a name that matches no constant also falls back to
     * UNKNOWN.
     */
    val type get() = OfferwallType.values().firstOrNull { it.name.equals(name, true) } ?: OfferwallType.UNKNOWN

    fun getButtonText(context: Context) = getActionText(context)

    constructor(source: Parcel) : this() {
        readFromParcel(source)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OfferwallItem> = object : Parcelable.Creator<OfferwallItem> {
            override fun createFromParcel(source: Parcel): OfferwallItem = OfferwallItem(source)
            override fun newArray(size: Int): Array<OfferwallItem?> = arrayOfNulls(size)
        }
    }
}
