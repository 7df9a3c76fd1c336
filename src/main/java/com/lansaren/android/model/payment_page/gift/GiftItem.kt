/*
 * GiftItem is a PaymentRow that exposes its availability as enabled and its action text as
 * getPrice. It is rebuilt from a Parcel through its CREATOR.
 */
package com.lansaren.android.model.payment_page.gift

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.lansaren.android.model.payment_page.PaymentRow

/**
 * Gift entry.
 */
class GiftItem() : PaymentRow() {
    val enabled get() = isAvailable

    fun getPrice(context: Context) = getActionText(context)

    constructor(source: Parcel) : this() {
        readFromParcel(source)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GiftItem> = object : Parcelable.Creator<GiftItem> {
            override fun createFromParcel(source: Parcel): GiftItem = GiftItem(source)
            override fun newArray(size: Int): Array<GiftItem?> = arrayOfNulls(size)
        }
    }
}
