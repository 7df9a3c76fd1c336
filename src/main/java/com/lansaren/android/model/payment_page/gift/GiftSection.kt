/*
 * GiftSection is a section of GiftItem rows. It exposes the same enabled and getPrice values for
 * its own fields, and restores its children through GiftItem.CREATOR.
 */
package com.lansaren.android.model.payment_page.gift

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.lansaren.android.model.payment_page.PaymentRowSection

/**
 * Section of gift entries.
 */
class GiftSection() : PaymentRowSection<GiftItem>({ GiftItem() }, GiftItem.CREATOR) {
    val enabled get() = isAvailable

    fun getPrice(context: Context) = getActionText(context)

    constructor(source: Parcel) : this() {
        readFromParcel(source)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GiftSection> = object : Parcelable.Creator<GiftSection> {
            override fun createFromParcel(source: Parcel): GiftSection = GiftSection(source)
            override fun newArray(size: Int): Array<GiftSection?> = arrayOfNulls(size)
        }
    }
}
